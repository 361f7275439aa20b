/*
 * Runs the step-by-step onboarding screens inside a child container and moves between them. The
 * current step is kept in the static Constants.onBordingAnimatedFooterScreen. setCurrentPage seeds
 * it from the "page" argument, and onDismissFragment reads it to choose the next screen. Each
 * child fragment gets this fragment as its dismiss listener, so it can report back through
 * onDismissFragment, which then opens whatever screen the shared value names. Pin authentication
 * and the first assessment replace this whole fragment through OnBoardingActivity. A paused flag
 * blocks child transactions while paused, and back presses are forwarded to the caregiver or
 * reminder child.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.storage.QCStore;
import com.fenmevel.regence.ui.activity.OnBoardingActivity;
import com.fenmevel.regence.ui.activity.QCActivity;
import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;
import com.fenmevel.regence.widget.CustomPageIndicator;

/**
 * In this clss manage all the onbording flow views like CreatePatient,Nurse,MedList,Reminder,CareProvider.
 */
public class OnBoardingUserInformation extends Fragment implements View.OnClickListener, FragmentDissmissListener {

    /**
     * Index passed to the page indicator. It starts from the "page" argument and is then
     * overwritten by whichever screen onDismissFragment opens.
     */
    private int mCurrentPage = 0;
    /**
     * Any mCurrentPage above 4 sends the flow straight to OnBoardingFirstAssessment.
     */
    private int totalPageCount = 4;
    private boolean isBackPressCall = false;
    /**
     * Set in onPause and cleared in onResume; openChildFragment skips its transaction while this
     * is true.
     */
    private boolean isPaused = false;
    private CustomPageIndicator pageIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.f_ob_user_information, null);
        // init already opens the first child screen, before the host's toolbar controls are
        // adjusted below.
        init(mView);
        ((OnBoardingActivity) getActivity()).mBackContainer.setVisibility(View.VISIBLE);
        ((OnBoardingActivity) getActivity()).mToolbarRestBtn.setVisibility(View.GONE);
        return mView;
    }

    private void init(View view) {
        //bind the views
        pageIndicator = (CustomPageIndicator) view.findViewById(R.id.ob_profile_page_indicator);
        // Without arguments the page stays 0, and a bundle without the "page" key also gives 0
        // from getInt.
        if (getArguments() != null) {
            mCurrentPage = getArguments().getInt("page");
        }
        // Seeds the shared footer screen, which onDismissFragment on the next line reads to pick a
        // child.
        setCurrentPage(mCurrentPage);
        onDismissFragment();

        if (getActivity() instanceof QCActivity) {
            ((QCActivity) getActivity()).setupUI(view);
        }
    }

    /**
     * The page numbers here are not the indicator indices. Page 3 selects the reminder screen,
     * which shows indicator 2, and page 4 selects the caregiver screen, which shows indicator 3. A
     * value outside 0 to 4 leaves the shared screen unchanged, so the flow resumes at whatever
     * screen it last held.
     */
    private void setCurrentPage(int currentPage) {
        switch (currentPage) {
            case 0:
                Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_CREATE_PROFILE;
                break;
            case 1:
                Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_MEET_THE_NURSE;
                break;
            case 2:
                Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_MEDICINES;
                break;
            case 3:
                Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_REMINDER;
                break;
            case 4:
                Constants.onBordingAnimatedFooterScreen = Constants.OnBordingAnimatedFooterScreen.SCREEN_ADD_CARE_GIVER;
                break;
        }
    }

    /**
     * This method use to open child fragment ,like nurse, create profile, med etc
     *
     * @param fragmet
     */
    private void openChildFragment(Fragment fragmet, int page) {
        try {
            // Committing a transaction after the activity has saved its state throws
            // IllegalStateException, so while paused the child is simply not opened.
            if (!isPaused) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Children are placed in R.id.child_fragment using this fragment's own fragment
                // manager. A new fragment that has not been added yet has a null tag.
                ft.replace(R.id.child_fragment, fragmet, fragmet.getTag());
                // Adding to the back stack lets a back press pop the child.
                ft.addToBackStack(null);
                // The child is then cast to FragmentDissmissListener, so every fragment passed
                // here must implement it. A failed cast is caught below and only printed.
                ft.commit();
                ((FragmentDissmissListener) fragmet).setDismissListener(this);
                // The Handler uses the calling thread's looper. The indicator moves to the
                // captured page 100 ms after the commit.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndicator.onPageChange(page);
                    }
                }, 100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*
    *Handle back press action here
     */
    public void onBackPressHere() {
        try {
            // Only the caregiver and reminder screens handle back here. Any other child, or an
            // empty container, makes this a no-op.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.child_fragment);
            if (fragment instanceof NewCareGiverFragment) {
                ((NewCareGiverFragment) fragment).onBackPressHere();
            } else if (fragment instanceof UpdatedOnBoardingReminderScreen) {
                ((UpdatedOnBoardingReminderScreen) fragment).onBackPressHere();
            }
        } catch (Exception e) {
            LogQ.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            isPaused = false;
            // When the reminder screen is the current child on resume, the activity's reminder
            // continue button is shown again.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.child_fragment);
            if (fragment != null) {
                if (fragment instanceof UpdatedOnBoardingReminderScreen) {
                    ((OnBoardingActivity) getActivity()).mReminderContinew.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LogQ.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so clicks do nothing.
        switch (view.getId()) {
        }
    }


    public void openPinAuthScreen() {
        ((OnBoardingActivity) getActivity()).openFragment(new PinAuthenticationFragment());
    }

    /**
     * This method check is this select page is larger then total page ,if lest then open that fragment
     */

    @Override
    public void onDismissFragment() {

        // Example: mCurrentPage 5 is above totalPageCount 4, so the first assessment opens instead
        // of a child screen.
        if (mCurrentPage > totalPageCount) {
            ((OnBoardingActivity) getActivity()).openFragment(new OnBoardingFirstAssessment());
        } else {
            // With no medicines added, getAddedMed() is 0 and page 3 is moved on to 4. The switch
            // below still chooses the screen from the shared footer value, not from mCurrentPage.
            if (mCurrentPage == 3 && QCStore.getStore().getAddedMed() == 0) {
                mCurrentPage++;
            }
            // Example: getInstance(1) seeds SCREEN_MEET_THE_NURSE. This opens MeetTheNurses with
            // mCurrentPage 1, and the indicator moves to 1 after 100 ms.
            switch (Constants.onBordingAnimatedFooterScreen) {
                case SCREEN_ONBORDING_PIN_AUTH:
                    openPinAuthScreen();
                    break;
                case SCREEN_CREATE_PROFILE:
                    mCurrentPage = 0;
                    openChildFragment(new OnBoardingCreatePatientProfileFragment(), mCurrentPage);
                    break;
                case SCREEN_MEET_THE_NURSE:
                    mCurrentPage = 1;
                    openChildFragment(new MeetTheNurses(), mCurrentPage);
                    break;
                // The medicine dialog, the add-medicines screen and the reminder screen all share
                // indicator index 2.
                case SCREEN_ONBORDING_MED_DIALOG:
                    mCurrentPage = 2;
                    openChildFragment(new NewMedDialog(), mCurrentPage);
                    break;
                case SCREEN_ADD_MEDICINES:
                    mCurrentPage = 2;
                    openChildFragment(new OnBordingNewAddMedication(), mCurrentPage);
                    break;
                case SCREEN_ADD_REMINDER:
                    mCurrentPage = 2;
                    openChildFragment(new UpdatedOnBoardingReminderScreen(), mCurrentPage);
                    break;
                case SCREEN_ADD_CARE_GIVER:
                    mCurrentPage = 3;
                    openChildFragment(new NewCareGiverFragment(), mCurrentPage);
                    break;
                // The first assessment replaces this whole fragment through the activity rather
                // than the child container.
                case SCREEN_ONBORDING_FIRST_ASSESSMENT:
                    ((OnBoardingActivity) getActivity()).openFragment(new OnBoardingFirstAssessment());
                break;
            }
        }
    }

    /**
     * No-op, because this fragment acts as the listener for its children and keeps no listener of
     * its own.
     */
    @Override
    public void setDismissListener(FragmentDissmissListener dismissListener) {

    }


    /**
     * return the instance of @OnBoardingUserInformation fragment.
     *
     * @param pageToBeginWith page to start with.
     * @return the instance of @OnBoardingUserInformation fragment.
     */
    public static Fragment getInstance(int pageToBeginWith) {
        // Example: getInstance(3) stores page 3, which maps to SCREEN_ADD_REMINDER and opens
        // UpdatedOnBoardingReminderScreen at indicator 2.
        Bundle bundle = new Bundle();
        bundle.putInt("page", pageToBeginWith);
        OnBoardingUserInformation userInformation = new OnBoardingUserInformation();
        userInformation.setArguments(bundle);
        return userInformation;
    }


}
