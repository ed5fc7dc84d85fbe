/*
 * Abstract base for the lock-setup fragments, which report whether they are still on their first
 * entry step and can ask their host activity to refresh its tip display.
 */
package app.lock.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import diary.journal.daily.mood.diarywithlock.lock.PrivateSetPwdMDMDActivityNew;

public abstract class BaseLockFragment extends Fragment {

    public abstract boolean isFirstStep();

    // 通知宿主 Activity 更新提示显示
    public void notifyPasswordSet() {
        FragmentActivity activity = getActivity();
        // Acts only when hosted by PrivateSetPwdMDMDActivityNew; a detached fragment gets null
        // from getActivity, fails the instanceof check and is skipped.
        if(activity instanceof PrivateSetPwdMDMDActivityNew){
            ((PrivateSetPwdMDMDActivityNew) activity).updateTipVisibility();
        }
    }
}
