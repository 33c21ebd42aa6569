// Replacement for the corelibrary's UiComponentPlugins (not served by any registry): finds the
// fragments a ViewPager2 (FragmentStateAdapter, tag "f" + position) has already added.
package pers.cxd.corelibrary.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class UiComponentPlugins {

    public interface FragmentFinder {
        <T extends Fragment> T findFragment(Class<? extends Fragment> cls, Object... args);
    }

    /**
     * args: the FragmentManager and the page index.
     */
    public static FragmentFinder sViewPager2Finder = new FragmentFinder() {
        @SuppressWarnings("unchecked")
        @Override
        public <T extends Fragment> T findFragment(Class<? extends Fragment> cls, Object... args) {
            Fragment fragment = ((FragmentManager) args[0]).findFragmentByTag("f" + args[1]);
            return cls.isInstance(fragment) ? (T) fragment : null;
        }
    };

    /**
     * The fragment the ViewPager2 holds at index (after a recreation), or a new one.
     */
    public static <T extends Fragment> T findOrCreateFmt(Class<T> cls, UiComponent host, FragmentManager fm, int index) {
        T fragment = sViewPager2Finder.findFragment(cls, fm, index);
        if (fragment != null) {
            return fragment;
        }
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
