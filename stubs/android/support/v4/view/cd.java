// Shim for the support library's page-change listener under its short name: the ViewPager callbacks hand on to
// a(int, float, int) scrolled, a_(int) selected and b(int) scroll state changed.
package android.support.v4.view;

public interface cd extends ViewPager.OnPageChangeListener {
    void a(int position, float positionOffset, int positionOffsetPixels);

    void a_(int position);

    void b(int state);

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        a(position, positionOffset, positionOffsetPixels);
    }

    @Override
    default void onPageSelected(int position) {
        a_(position);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        b(state);
    }
}
