// Shim for the support library's page transformer under its short name: transformPage hands on to a(View, float).
package android.support.v4.view;

import android.view.View;

public interface ce extends ViewPager.PageTransformer {
    void a(View page, float position);

    @Override
    default void transformPage(View page, float position) {
        a(page, position);
    }
}
