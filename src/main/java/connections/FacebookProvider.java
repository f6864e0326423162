/*
 * Loads the logged-in user's videos, friends and liked pages from Facebook, using the SDK's active
 * Session for every call. Each public loader puts its Graph API fields or FQL query text into a
 * Bundle and runs one request with Request.executeBatchAndWait, which blocks until the response
 * arrives. It then takes the first response's "data" array and maps each row into Video, Friend or
 * Page objects. Creation times are rewritten with getWriteDateFormat. The picQual values "1", "2"
 * and "3" choose small, medium or large pictures, and getVideoPicture serves the video loaders
 * that read a format list.
 */
package connections;

import android.os.Bundle;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphObject;

import items.Video;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so all shared state is the SDK's static Session and Settings, and
 * calls can come in any order once a session is open.
 */
public class FacebookProvider {

	public FacebookProvider()
	{
		// Settings is static, so this flag applies to every later SDK request in the process, not
		// just to this instance.
		Settings.setPlatformCompatibilityEnabled(true); 		
	}
	
	/**
	 * Loads the current user's videos through the Graph API.
	 */
	public ArrayList<Video> getVideosMe2() throws Exception
	{
		ArrayList<Video> videos = new ArrayList<Video>();
		
				
		Bundle params = new Bundle();
		// The "format" array requested here drives both the thumbnails and the playable formats,
		// so the loop below needs it on every row.
		params.putString("fields", "embed_html,created_time,description,name,format");		
			
		Session activeSession = Session.getActiveSession();
		Request request = new Request(activeSession, "/me/videos", params, HttpMethod.GET);
			
		// One request goes in, so at most one response comes back and only index 0 is read.
		List<Response> responses = Request.executeBatchAndWait(request);	
		
		if (responses.size()>0)
		{							
			Response response = responses.get(0); 
			
			GraphObject graphObject = response.getGraphObject();
			JSONObject jsonObject = graphObject.getInnerJSONObject();				
			JSONArray  jsonArray = jsonObject.getJSONArray("data");
			
			// The Graph API gives created_time as a timestamp such as "2024-03-01T18:30:00+0000".
			SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			DateFormat writeFormat = getWriteDateFormat();
						
			for (int j=0;j<jsonArray.length();j++)
			{
				Video video = new Video();
				JSONObject obj = jsonArray.getJSONObject(j);
				
				// getJSONArray throws JSONException when a row has no "format" key, and that
				// aborts the whole load rather than skipping the row.
				JSONArray formats = obj.getJSONArray("format");
				if (formats.length()>0)
				{
					for (int i=0;i<formats.length();i++)
					{
						JSONObject format = formats.getJSONObject(i);	
						
						// Only widths of exactly 480 and 1280 set thumbnails. If several entries
						// share a width the last one wins, and every entry still becomes a format.
						if (format.getInt("width") == 480)
							video.thumbnail = format.getString("picture");
						else if (format.getInt("width") == 1280)
							video.thumbnail_large = format.getString("picture");
						
						// The label is built from the entry's own size, for example width 1280 and
						// height 720 give "1280 x 720".
						video.formats.add(new Video.Format(extractUrl(format.getString("embed_html")), format.getInt("width") + " x " + format.getInt("height")));
					}
				}	
				
				// A created_time that does not match readFormat makes parse throw ParseException,
				// which leaves the method through its throws clause.
				video.createdTime = writeFormat.format(readFormat.parse(obj.getString("created_time")));
				if (obj.has("description"))
					video.description = obj.getString("description");
				if (obj.has("name"))
					video.title = obj.getString("name");
													
				// Duration is blank because the requested fields carry no length.
				video.duration = "";
				videos.add(video);
			}
		}
		
		return videos;
	}
	
	/**
	 * Returns the text between the first src=" and the next quote. For <iframe src="abc"> the
	 * start is 8 + 5 = 13, the end is the quote at 16, and the result is "abc".
	 */
	private String extractUrl(String html)
	{				
		int start = html.indexOf("src=\"") + "src=\"".length();
		int end = html.indexOf("\"",start+1);
		
		return html.substring(start,end);
	}
	
	/**
	 * Shows the friend's own videos, newest first, by putting friend.id straight into the FQL
	 * owner filter.
	 */
	public ArrayList<Video> getFriendVideo(Friend friend, String picQual) throws Exception
	{
		// All four query builders select the same columns, because getVideosFQL reads each of
		// those keys and throws if one is missing.
		return getVideosFQL("SELECT length,created_time,format.width,format.picture,thumbnail_link,description,title," +  
				"src,src_hq FROM video WHERE owner = " + friend.id + " ORDER BY created_time DESC",picQual);
	}
	
	/**
	 * Same columns as getFriendVideo, with me() resolved on the server as the session's user.
	 */
	public ArrayList<Video> getMyVideo(String picQual) throws Exception
	{
		return getVideosFQL("SELECT length,created_time,format.width,format.picture,thumbnail_link,description,title," +  
				"src,src_hq FROM video WHERE owner = me() ORDER BY created_time DESC",picQual);
	}
	
	/**
	 * The subquery gathers the ids of videos in which the friend is tagged, whoever owns them.
	 */
	public ArrayList<Video> getFriendTaggedVideo(Friend friend, String picQual) throws Exception
	{
		return getVideosFQL("SELECT length,created_time,format.width,format.picture,thumbnail_link,description,title," +  
				"src,src_hq FROM video WHERE vid in " +
				"(select vid from video_tag where subject = " + friend.id + ") ORDER BY created_time DESC",picQual);
	}
	
	/**
	 * Tagged-video version for the session user, again ordered newest first.
	 */
	public ArrayList<Video> getMyTaggedVideo(String picQual) throws Exception
	{
		return getVideosFQL("SELECT length,created_time,format.width,format.picture,thumbnail_link,description,title," +  
				"src,src_hq FROM video WHERE vid in (select vid from video_tag where subject = me())" +
				" ORDER BY created_time DESC",picQual);
	}	
	
	/**
	 * Sends the query as the "q" parameter to the /fql endpoint and maps each result row to a
	 * Video with two formats and a mm:ss duration.
	 */
	public ArrayList<Video> getVideosFQL(String query, String picQual) throws Exception
	{
		ArrayList<Video> videos = new ArrayList<Video>();	
		
		Bundle params = new Bundle();		
		params.putString("q", query);
		
		Session activeSession = Session.getActiveSession();
		Request request = new Request(activeSession, "/fql", params, HttpMethod.GET);						
		List<Response> responses = Request.executeBatchAndWait(request);
		
		/* formats for the duration string */		
		NumberFormat nf = NumberFormat.getNumberInstance();		
		// With no fraction digits and at least two integer digits, 125.6 seconds gives floor(2.09)
		// = "02" and 5.6 rounded = "06", so the duration reads "02:06".
		nf.setMaximumFractionDigits(0);
		nf.setMinimumIntegerDigits(2);		
		
		if (responses.size()>0)  
		{							
			Response response = responses.get(0);
			GraphObject graphObject = response.getGraphObject();	
			
			JSONObject jsonObject = graphObject.getInnerJSONObject();
			JSONArray  jsonArray = jsonObject.getJSONArray("data");
			
			DateFormat writeFormat = getWriteDateFormat();
						
			for (int j=0;j<jsonArray.length();j++)
			{
				Video video = new Video();
				JSONObject obj = jsonArray.getJSONObject(j);

				// An empty format list gives null and an entry can carry an empty picture, so both
				// cases fall back to thumbnail_link.
				video.thumbnail = getVideoPicture(picQual,obj.getJSONArray("format"));
				
				if (video.thumbnail == null || video.thumbnail.length() == 0)
					video.thumbnail = obj.getString("thumbnail_link");
				
				// created_time is in Unix seconds. The long literal 1000L keeps the product in
				// long arithmetic, because seconds near 1.7 billion times 1000 would overflow an
				// int.
				video.createdTime = writeFormat.format(new Date(obj.getInt("created_time")*1000L));
				// The 480p and 1080p labels are fixed here and are not read from the response.
				video.formats.add(new Video.Format(obj.getString("src"),"480p"));
				video.formats.add(new Video.Format(obj.getString("src_hq"),"1080p"));
				video.description = obj.getString("description");
				video.title = obj.getString("title");
				
				// A title that is blank after trimming is replaced by the description, and the
				// description is then cleared so the text is not shown twice.
				if (video.title.trim().length() == 0)
				{	
					video.title = video.description;
					video.description = "";
				}
				
				// This check uses length without trim, so only an exactly empty title gets the
				// default.
				if (video.title.length() == 0)
					video.title = "Facebook Video";								

				// length arrives as text and is parsed as a Double, so a non-numeric value throws
				// NumberFormatException.
				Double length = new Double(obj.getString("length"));				
				video.duration = nf.format(Math.floor(length/60))+ ":" + nf.format(length%60);
								

				videos.add(video);
			}
		}
		
		return videos;
	}

	private String getVideoPicture(String picQual, JSONArray jsonArray)
			throws JSONException {
		// A null return tells callers to use their own fallback picture field.
		if (jsonArray.length() == 0)
			return null;
		else
		{
			int index = 0;
			// Quality "2" picks the middle entry, as ceil(n / 2.0) within the list: one format gives
			// index 0, four give 2 and five give 3. Quality "3" picks the last entry, and any other
			// value keeps the first.
			if (picQual.equals("2"))
				index = Math.min((int)Math.ceil(jsonArray.length() / 2.0), jsonArray.length()-1);
			else if (picQual.equals("3"))
				index = jsonArray.length()-1;
						
			// The chosen entry must hold a "picture" key, or JSONException ends the caller's whole
			// load.
			return jsonArray.getJSONObject(index).getString("picture");
		}
	}
	
	/**
	 * withVideosCount adds a per-friend video count, at the cost of a second query in the same request.
	 */
	public ArrayList<Friend> getFriends(boolean withVideosCount , String picQual) throws Exception
	{
		// With counting on, one multi-query request returns friends and video owners together,
		// instead of one query per friend.
		if (withVideosCount)
			return getFriendsVideosCount(picQual);
		else
			return getFriends(picQual);
	}
	
	private ArrayList<Friend> getFriends(String picQual) throws Exception
	{
		ArrayList<Friend> friends = new ArrayList<FacebookProvider.Friend>();			
		
		// "pic" is the default, so any picQual other than "1" or "3" gets the medium picture, and
		// "2" only restates the default.
		String pic = "pic";
		
		if (picQual.equals("2"))
			pic = "pic";
		else if (picQual.equals("1"))
			pic = "pic_small";
		else if (picQual.equals("3"))
			pic = "pic_big";
		
		// Friend ids come from the friend table for me(), and profiles are returned sorted by
		// name.
		String query = "SELECT " + pic +",name,id FROM profile WHERE id in " +
				"(select uid2 from friend where uid1 = me()) ORDER BY name";		

		Bundle params = new Bundle();		
		params.putString("q", query);
		
		Session activeSession = Session.getActiveSession();
		Request request = new Request(activeSession, "/fql", params, HttpMethod.GET);
		List<Response> responses = Request.executeBatchAndWait(request);
		
		if (responses.size() > 0)
		{
			Response response = responses.get(0);
			GraphObject graphObject = response.getGraphObject();
			JSONObject jsonObject = graphObject.getInnerJSONObject();
			JSONArray  jsonArray = jsonObject.getJSONArray("data");
			
			for (int j=0;j<jsonArray.length();j++)
			{
				JSONObject obj = jsonArray.getJSONObject(j);
				
				Friend friend = new Friend();			
				friend.name = obj.getString("name");
				friend.id = obj.getString("id");
				// FQL returns each column under its own name, so the same pic string chosen for
				// the SELECT is the key read here.
				friend.picture = obj.getString(pic);
												
				friends.add(friend);
			} 
		}
		 
		return friends;
	}
	
	private ArrayList<Friend> getFriendsVideosCount(String picQual) throws Exception
	{
		ArrayList<Friend> friends = new ArrayList<Friend>();
		
		String pic = null;
		
		if (picQual.equals("2"))
			pic = "pic";
		else if (picQual.equals("1"))
			pic = "pic_small";
		else if (picQual.equals("3"))
			pic = "pic_big";				
			
		// This is a named multi-query: query1 lists the friends, and query2 uses #query1 to return
		// one owner row per video owned by any of those friends.
		String query = "{'query1':'SELECT " + pic +",name,id " +
						"FROM profile " +
						"WHERE id in (select uid2 from friend where uid1 = me()) " +						
						"ORDER BY name'," +
						"'query2':'SELECT owner from video where owner in (select id from #query1)'}";		
		
		Bundle params = new Bundle();
		params.putString("q", query);
		
		Session activeSession = Session.getActiveSession();
		Request request = new Request(activeSession, "/fql", params, HttpMethod.GET);
		List<Response> responses = Request.executeBatchAndWait(request);
		
		if ((responses != null) && (responses.size() > 0))
		{
			Response response = responses.get(0);
			GraphObject graphObject = response.getGraphObject();
			JSONObject jsonObject = graphObject.getInnerJSONObject();
			JSONArray  jsonArray = jsonObject.getJSONArray("data");
			// Position 0 is read as query1's friends and position 1 as query2's owners, so this
			// relies on the results coming back in that order.
			JSONObject friendsResult = jsonArray.getJSONObject(0);
			JSONArray jsonFriends = friendsResult.getJSONArray("fql_result_set");
			JSONObject videosResult = jsonArray.getJSONObject(1);
			JSONArray jsonVideos = videosResult.getJSONArray("fql_result_set");			
			
			for (int j=0;j<jsonFriends.length();j++)
			{
				JSONObject obj = jsonFriends.getJSONObject(j);
				Friend friend = new Friend();
				friend.name = obj.getString("name");
				friend.id = obj.getString("id");
				friend.picture = obj.getString(pic);
				// Scans every owner row once for each friend, so the work grows as friends times
				// videos.
				friend.videosCount = getVideosCount(jsonVideos,friend.id);
				
				friends.add(friend);
			} 
		}
		
		return friends;		
	}
	
	/* counts the videos owned by the given id, in however many runs the rows hold them */
	private int getVideosCount(JSONArray jsonVideos, String id) throws JSONException {
		// Each row whose owner equals id adds one, so owners [a, b, a] with id a give a count of
		// 2.
		int count = 0;
		boolean found = false;
		for (int i=0;i<jsonVideos.length();i++)
		{
			JSONObject video = jsonVideos.getJSONObject(i);
			
			if (video.getString("owner").equals(id))
			{
				found = true;
				count++;
			}
			
			// Runs after the increment, so a matching row is counted before the run-end check
			// starts looking for the next run.
			if (found)
			{
				if (!video.getString("owner").equals(id))
					found = false;
			}
				
		}
		
		return count;
	}

	/**
	 * Reads posts from the user's stream filter named 'Video'. Each post's first attachment media
	 * item supplies the thumbnail and the single playable URL.
	 */
	public ArrayList<Video> getStreamVideos() throws JSONException
	{
		ArrayList<Video> videos = new ArrayList<Video>();

		String query = "SELECT created_time, attachment, description FROM stream WHERE filter_key IN (SELECT filter_key FROM stream_filter WHERE uid = me() AND name = 'Video')";		
		
		Bundle params = new Bundle();
		params.putString("q", query);
		
		Session activeSession = Session.getActiveSession();
		Request request = new Request(activeSession, "/fql", params, HttpMethod.GET);											
		List<Response> responses = Request.executeBatchAndWait(request);
		
		
		if (responses.size()>0)
		{							
			Response response = responses.get(0);
			GraphObject graphObject = response.getGraphObject();			
			
			// The error is logged and thrown, as an error response holds no graph object to parse.
			if (response.getError() != null)
			{
				Log.e("TAGZ",response.getError().getErrorMessage());
				throw response.getError().getException();
			}
			
			JSONObject jsonObject = graphObject.getInnerJSONObject();
			JSONArray  jsonArray = jsonObject.getJSONArray("data");
			
			DateFormat writeFormat = getWriteDateFormat();
			
			for (int j=0;j<jsonArray.length();j++)
			{
				Video video = new Video();
				JSONObject obj = jsonArray.getJSONObject(j);
				// Each row must have an attachment with at least one media item, or getJSONObject
				// throws and ends the whole load.
				JSONObject attachment = obj.getJSONObject("attachment");
				JSONArray  media = attachment.getJSONArray("media");
				
				video.thumbnail = media.getJSONObject(0).getString("src");
				String url = media.getJSONObject(0).getJSONObject("video").getString("source_url");
				video.formats.add(new Video.Format(url,"Standard Quality"));
				video.createdTime = writeFormat.format(new Date(obj.getInt("created_time")*1000L));
				video.description = obj.getString("description");
				video.title = attachment.getString("name");
				
				// Uses the same title fallback as the FQL video loader, with the attachment name
				// as the title.
				if (video.title.trim().length() == 0)
				{	
					video.title = video.description;
					video.description = "";
				}
				
				if (video.title.length() == 0)
					video.title = "Facebook Video";
				
				// Duration comes from the first property named "Length" and is taken as the
				// display text unchanged. If no such property exists, it is not set here.
				JSONArray properties = attachment.getJSONArray("properties");
				for (int i=0;i<properties.length();i++)
				{
					JSONObject property =properties.getJSONObject(i);
					if (property.getString("name").equals("Length"))
					{
						video.duration = property.getString("text");
						break;
					}
				}								
				
				videos.add(video);
			}
		}
		
		return videos;
	}
	
	/**
	 * Lists the pages the user is a fan of, choosing the picture column from picQual the same way
	 * getFriends does.
	 */
	public ArrayList<Page> getPages(String picQual) throws JSONException
	{
		ArrayList<Page> pages = new ArrayList<Page>();
		
		String pic = "pic";
		
		if (picQual.equals("2"))
			pic = "pic";
		else if (picQual.equals("1"))
			pic = "pic_small";
		else if (picQual.equals("3"))
			pic = "pic_big";
		
		 String query = "select page_id,name," + pic + " from page where page_id in (select page_id from page_fan where uid = me())";						

		 Bundle params = new Bundle();		
			params.putString("q", query);
			
			Session activeSession = Session.getActiveSession();
			Request request = new Request(activeSession, "/fql", params, HttpMethod.GET);						
			List<Response> responses = Request.executeBatchAndWait(request);
			
			if (responses.size() > 0)
			{
				Response response = responses.get(0);
				GraphObject graphObject = response.getGraphObject();
				JSONObject jsonObject = graphObject.getInnerJSONObject();
				JSONArray  jsonArray = jsonObject.getJSONArray("data");			
				
				for (int j=0;j<jsonArray.length();j++)
				{
					JSONObject obj = jsonArray.getJSONObject(j);
					Page page = new Page();			
					page.id = obj.getString("page_id");
					page.name = obj.getString("name");
					page.picture = obj.getString(pic); 
					
					pages.add(page);
				}
			}
			
		 return pages;
	}	
				
	/**
	 * Builds a new short date-and-time format for the default locale on each call. Loaders create
	 * one before their loop and reuse it, and no instance is shared between calls.
	 */
	public DateFormat getWriteDateFormat()
	{
		return 	SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);		
	}
	
	/**
	 * Uses the Graph API videos edge of the page. It falls back to the page video's own "picture"
	 * when the format list gives no thumbnail, and lists the source as a single format.
	 */
	public ArrayList<Video> getPageVideo(Page page, String picQual) throws JSONException, ParseException
	{
		ArrayList<Video> videos = new ArrayList<Video>();
		
		Bundle params = new Bundle();		
		params.putString("fields", "format,description,name,picture,source,created_time");
		
		Session activeSession = Session.getActiveSession();
		Request request = new Request(activeSession, "/" + page.id + "/videos", params, HttpMethod.GET);
		List<Response> responses = Request.executeBatchAndWait(request);
		
		if (responses.size() > 0)
		{			
			Response response = responses.get(0);
			GraphObject graphObject = response.getGraphObject();
			JSONObject jsonObject = graphObject.getInnerJSONObject();
			JSONArray  jsonArray = jsonObject.getJSONArray("data");
			
			
			SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			DateFormat writeFormat = getWriteDateFormat();
			
			for (int j=0;j<jsonArray.length();j++)
			{
				JSONObject obj = jsonArray.getJSONObject(j);
				Video vid = new Video();
				
				vid.thumbnail =	getVideoPicture(picQual,obj.getJSONArray("format"));
				
				if (vid.thumbnail == null || vid.thumbnail.length() == 0)
					vid.thumbnail = obj.getString("picture");
				
				vid.formats.add(new Video.Format(obj.getString("source"),"640p"));
				// Page timestamps use the same ISO-style pattern as getVideosMe2, not the Unix
				// seconds the FQL loaders read.
				vid.createdTime = writeFormat.format(readFormat.parse(obj.getString("created_time")));
				
				if (obj.has("name"))
					vid.title = obj.getString("name");
				
				if (obj.has("description"))
					vid.description = obj.getString("description");
				
				// Same fallback as the other loaders: a blank title takes the description, and an
				// exactly empty one becomes "Facebook Video".
				if (vid.title.trim().length() == 0)
				{	
					vid.title = vid.description;
					vid.description = "";
				}
				
				if (vid.title.length() == 0)
					vid.title = "Facebook Video";

				videos.add(vid);
			}			
		}					
		
		return videos;
	}
					
	/**
	 * Holds the id, name and picture URL that friends and pages share. All fields are Strings, so
	 * Java serialization can write the whole object.
	 */
	static public class FbObj implements Serializable {
		public String id;
		public String name;
		public String picture;
	}
	
	/**
	 * videosCount is filled only by getFriendsVideosCount and keeps the int default 0 when friends
	 * are loaded without counting.
	 */
	static final public class Friend extends FbObj implements Serializable
	{
		public int videosCount;		
	}	
	
	/**
	 * Adds nothing to FbObj, and gives pages their own type for getPageVideo's parameter.
	 */
	static final public class Page extends FbObj implements Serializable
	{
		
	}		
}
