/*
 * Hosts a three-tab screen (home, shopping cart, orders) whose fragments share the container
 * R.id.fl and are switched by the RadioGroup. onCreate binds the views and picks up any fragments
 * the FragmentManager already holds under their class-name tags. It then reads the "type" extra
 * and lets initFragment add that tab's fragment and check its button. Checking a button runs
 * onCheckedChanged, which hides every known fragment and then adds or shows the chosen one.
 * onNewIntent repeats the tab choice, and the activity stays registered with ActivityCollectorUtil
 * from onCreate until onDestroy.
 */
package com.android.tiantianhaokan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.fragment.HomeFragment;
import com.android.tiantianhaokan.fragment.OrderFragment;
import com.android.tiantianhaokan.fragment.ShoppingCartFragment;
import com.android.tiantianhaokan.util.ActivityCollectorUtil;

public class TtxMallActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioButtonRg;
    private RadioButton mHomeBtn;
    private RadioButton mShoppingCartBtn;
    private RadioButton mOrderBtn;
    /**
     * Each fragment field is null until it is found by tag or created. Once set, that fragment has
     * been or is being added under its class-name tag, so later switches only show or hide it.
     */
    private HomeFragment mHomeFragment;
    private ShoppingCartFragment mShoppingCartFragment;
    private OrderFragment mOrderFragment;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    /**
     * transaction1 is begun anew on every tab change and transaction2 on every initFragment call,
     * because a committed transaction cannot be reused.
     */
    private FragmentTransaction transaction1;
    private FragmentTransaction transaction2;

    /**
     * Tab code read from the "type" extra: 1 home, 2 shopping cart, 3 orders.
     */
    private int mType;//默认是0
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
        setContentView(R.layout.ttx_mall_layout);
        // initView must run first, because it sets fm and the buttons that initFragment uses.
        initView();
        // With no "type" extra the value is 1, so the home tab opens.
        mType = getIntent().getIntExtra("type",1);
        initFragment();
    }

    private void initFragment() {
        transaction2= fm.beginTransaction();
        // A value other than 1, 2 or 3 matches no case, so nothing is added, no button is checked
        // and an empty transaction is committed.
        switch (mType){
            // A tab whose fragment exists (restored, or from an earlier intent) keeps it. Each
            // case assigns the fragment field before calling setChecked. Checking a button fires
            // onCheckedChanged, and its null check then sees the new fragment instead of adding
            // a second one.
            case 1:
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    transaction2.add(R.id.fl, mHomeFragment, HomeFragment.class.getName());
                }
                // If this button is already checked, for example on a second intent with the same
                // type, setChecked(true) changes nothing and onCheckedChanged does not run, so no
                // fragment is hidden or shown.
                mHomeBtn.setChecked(true);
                mShoppingCartBtn.setChecked(false);
                mOrderBtn.setChecked(false);
                break;
            case 2:
                if (mShoppingCartFragment == null) {
                    mShoppingCartFragment = new ShoppingCartFragment();
                    transaction2.add(R.id.fl,mShoppingCartFragment,ShoppingCartFragment.class.getName());
                }
                mHomeBtn.setChecked(false);
                mShoppingCartBtn.setChecked(true);
                mOrderBtn.setChecked(false);
                break;
            case 3:
                if (mOrderFragment == null) {
                    mOrderFragment = new OrderFragment();
                    transaction2.add(R.id.fl, mOrderFragment, OrderFragment.class.getName());
                }
                mHomeBtn.setChecked(false);
                mShoppingCartBtn.setChecked(false);
                mOrderBtn.setChecked(true);
                break;
        }
        transaction2.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the tab from the new intent, again defaulting to 1, and reselects it on the
        // existing instance.
        mType = intent.getIntExtra("type",1);
        initFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
    private void initView() {
        mRadioButtonRg = findViewById(R.id.rg_oper);
        mHomeBtn = findViewById(R.id.home_btn);
        mShoppingCartBtn = findViewById(R.id.shopping_cart_btn);
        mOrderBtn = findViewById(R.id.order_btn);

        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();

        mRadioButtonRg.setOnCheckedChangeListener(this);
        // These tags match the ones used when adding, so fragments the FragmentManager keeps
        // across a recreation are reused; on a first start these lookups return null.
        mHomeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.class.getName());
        mShoppingCartFragment = (ShoppingCartFragment) fm.findFragmentByTag(ShoppingCartFragment.class.getName());
        mOrderFragment = (OrderFragment) fm.findFragmentByTag(OrderFragment.class.getName());
    }

    //切换Fragment
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        transaction1 = fm.beginTransaction();
        //隐藏已经显示的Fragment
        if (mHomeFragment != null) {
            transaction1.hide(mHomeFragment);
        }
        if (mShoppingCartFragment != null) {
            transaction1.hide(mShoppingCartFragment);
        }
        if (mOrderFragment != null) {
            transaction1.hide(mOrderFragment);
        }
        // Hiding everything first leaves only the selected fragment visible; a checkedId that
        // matches none of the three buttons leaves all of them hidden.
        switch (checkedId) {
            case R.id.home_btn:
                //如果碎片不存在， 就去创建新的添加
                //如果存在，就把这个碎片显示出来
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    transaction1.add(R.id.fl, mHomeFragment, HomeFragment.class.getName());
                } else {
                    transaction1.show(mHomeFragment);
                }
                break;
            case R.id.shopping_cart_btn:
                if (mShoppingCartFragment == null) {
                    mShoppingCartFragment = new ShoppingCartFragment();
                    transaction1.add(R.id.fl, mShoppingCartFragment, ShoppingCartFragment.class.getName());
                } else {
                    transaction1.show(mShoppingCartFragment);
                    // initData runs only when an existing cart fragment is shown again, not when
                    // the fragment is first added.
                    mShoppingCartFragment.initData();
                }
                break;
            case R.id.order_btn:
                if (mOrderFragment == null) {
                    mOrderFragment = new OrderFragment();
                    transaction1.add(R.id.fl, mOrderFragment, OrderFragment.class.getName());
                } else {
                    transaction1.show(mOrderFragment);
                }
                break;
        }
        transaction1.commit();
    }
}
