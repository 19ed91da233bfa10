/*
 * Feeds a ViewPager a fixed set of onboarding pages: the PageTab enum maps each position to a
 * provider that builds an OnboardingFragment for its own step, and the adapter takes both the page
 * count and the fragment for a position from the enum's declaration order.
 */
package de.velmevel.plakaat.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.velmevel.plakaat.fragment.FragmentProvider;
import de.velmevel.plakaat.fragment.OnboardingFragment;
import de.velmevel.plakaat.fragment.PlakaatFragment;

/**
 * Pager for the Tab Control
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Reference for the available Tabs
     * */
    public enum PageTab {
        /**
         * Declaration order sets the page position: FIRST is 0, SECOND is 1, THIRD is 2, so
         * reordering the constants reorders the pages.
         */
        FIRST(new FragmentProvider<PlakaatFragment>() {
            @Override
            public PlakaatFragment getFragment() {
                return OnboardingFragment.builder()
                            .withStep(PageTab.FIRST)
                            .build();
            }
        }), SECOND(new FragmentProvider<PlakaatFragment>() {
            @Override
            public PlakaatFragment getFragment() {
                return OnboardingFragment.builder()
                            .withStep(PageTab.SECOND)
                            .build();
            }
        }), THIRD(new FragmentProvider<PlakaatFragment>() {
            @Override
            public PlakaatFragment getFragment() {
                return OnboardingFragment.builder()
                            .withStep(PageTab.THIRD)
                            .build();
            }
        });

        /**
         * Each constant's provider builds a fresh fragment on every call and passes its own
         * constant as the step.
         */
        final FragmentProvider<? extends PlakaatFragment> fragmentFactory;

        PageTab(FragmentProvider<? extends PlakaatFragment> fragmentFactory) {
            this.fragmentFactory = fragmentFactory;
        }
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException; FragmentPagerAdapter
        // calls this only when the manager holds no fragment for that position yet.
        return PageTab.values()[position].fragmentFactory.getFragment();
    }

    @Override
    public int getCount() {
        // Always 3, one page per PageTab constant.
        return PageTab.values().length;
    }
}
