/*
 * Fills one onboarding page with the background image, headline and subline for its PageTab step.
 * The step must be set before doSetup, which fails through requireNotNull otherwise, and only
 * FIRST, SECOND and THIRD have content.
 */
package de.velmevel.plakaat.fragment;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.view.util.ViewUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.pager.TabPagerAdapter;

public class OnBoardingStepFragment extends PlakaatFragment {
    ViewGroup container;
    ImageView imageView;
    TextView  headlineView;
    TextView  sublineView;

    /**
     * Chooses which of the three onboarding pages this fragment shows, and can be read back
     * through getStep.
     */
    TabPagerAdapter.PageTab step;

    @Override
    protected void doSetup() {
        ViewUtils.requireNotNull(step, "step");

        switch (step) {
            case FIRST:
                imageView.setImageResource(R.drawable.onboarding_bg_1);
                headlineView.setText(R.string.onboarding_headline_1);
                sublineView.setText(R.string.onboarding_subline_1);
                break;
            case SECOND:
                imageView.setImageResource(R.drawable.onboarding_bg_2);
                headlineView.setText(R.string.onboarding_headline_2);
                sublineView.setText(R.string.onboarding_subline_2);
                break;
            case THIRD:
                imageView.setImageResource(R.drawable.onboarding_bg_3);
                headlineView.setText(R.string.onboarding_headline_3);
                sublineView.setText(R.string.onboarding_subline_3);
                break;
            default:
                // Any other step value fails the assertion, with its name in the message.
                ViewUtils.assertTrue("unknown step: " + step.name(), false);
        }


    }

    public TabPagerAdapter.PageTab getStep() {
        return step;
    }
}
