// The host's side: Robolectric's own ViewAnimator shadow keeps the shown child in a field of its
// own, so the real ViewSwitcher.getNextView always answers as if the first child were shown. This
// shadow answers from the child the shadow shows, as Android does. robolectric.properties names it.
package host;

import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

import android.view.View;

@Implements(ViewSwitcher.class)
public class ViewSwitcherShadow extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher realSwitcher;

    @Implementation
    protected View getNextView() {
        return realSwitcher.getChildAt(realSwitcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
