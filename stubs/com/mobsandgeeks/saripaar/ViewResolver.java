// Stand-in for ViewResolver of the Saripaar version the app was written against; the served
// Saripaar 2.0.3 has none. It names the view that shows the errors of a field that is no view.
package com.mobsandgeeks.saripaar;

import android.view.View;

public abstract class ViewResolver {

    public abstract View resolve(Object key);
}
