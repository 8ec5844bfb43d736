/*
 * Hosts the checkout fragments in frag_content. It first shows the channel page, then pages added
 * on the back stack, then a result page that replaces the whole stack. The resultShown flag
 * decides whether finish() reports a user cancel to PayFinishNotifier.listener. That report is
 * sent at most once, and never after a result page.
 */
package cn.m4399.recharge.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.m4399.operate.CouponInput;
import cn.m4399.operate.PayFinishNotifier;
import cn.m4399.operate.PayNavigator;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.CashierFragment;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 收银台：frag_content 中依次显示渠道页、等待页、结果页。没有结果就关闭时告诉游戏玩家取消了。
 */
public class RechargeActivity extends FragmentActivity implements PayNavigator {
    /**
     * Set when a result page is shown or a cancel is reported, so finish() does not send a second
     * result.
     */
    private boolean resultShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("m4399_rec_activity_recharge"));
        // Only on a fresh start; after recreation the fragment manager restores the current page.
        if (savedInstanceState == null) {
            show(new CashierFragment(), false);
        }
    }

    /**
     * With back set to true, the back key returns to the previous page. Committing while allowing
     * state loss lets navigation run from callbacks that arrive after state has been saved.
     */
    private void show(BaseFragment fragment, boolean back) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getId("frag_content"), fragment);
        if (back) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    private static void putPayType(BaseFragment fragment, int payType) {
        // Existing arguments are kept and the pay type is added to them.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt(BaseFragment.ARG_PAY_TYPE, payType);
        fragment.setArguments(args);
    }

    @Override
    public void navigateTo(BaseFragment fragment, int payType) {
        // Intermediate pages go on the back stack, so the player can return to the channel list.
        putPayType(fragment, payType);
        show(fragment, true);
    }

    @Override
    public void navigateToResult(BaseFragment fragment, int payType) {
        // Set before navigating, so a finish() started by the result page reports no cancel.
        resultShown = true;
        putPayType(fragment, payType);
        // Clears every back-stack page first, so back on the result page cannot reopen a finished
        // payment step.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        show(fragment, false);
    }

    @Override
    public void finish() {
        // Closing without a result tells the game the player cancelled, using the USER_CANCELED
        // code and tips.
        if (!resultShown && PayFinishNotifier.listener != null) {
            resultShown = true;
            PayResult cancel = PayResult.USER_CANCELED;
            PayFinishNotifier.listener.onPayFinished(false, cancel.getCode(), cancel.getTips());
        }
        // Runs on every finish, whether or not a result was shown.
        CouponInput.open(null);
        super.finish();
    }
}
