package app.browser;

import com.xq.shoujisuo.ui.fragment.BrowserFragment;

import n.a.b.c_2;
import n.a.c.b.a_2;

// Closure that runs the original body of the advised BrowserFragment method
public class BrowserOpenTask extends a_2 {
    public BrowserOpenTask(Object[] state) {
        super(state);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a;
        // state[0] must be a String and state[1] a c_2; any other type throws ClassCastException
        // here.
        return BrowserFragment.invokeOriginal((String) state[0], (c_2) state[1]);
    }
}
