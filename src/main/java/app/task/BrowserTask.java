/*
 * When g runs, it casts the first two entries of the inherited array a to String and c_2 and
 * returns the result of BrowserFragment.aroundBody.
 */
package app.task;

import com.xq.shoujisuo.ui.fragment.BrowserFragment;

import m.a.b.c_2;
import m.a.c.b.a_2;

public class BrowserTask extends a_2 {

    public BrowserTask(Object[] objects) {
        super(objects);
    }

    @Override
    public Object g(Object[] objects) {
        return (BrowserFragment.aroundBody(((String) a[0]), ((c_2) a[1])));
    }
}
