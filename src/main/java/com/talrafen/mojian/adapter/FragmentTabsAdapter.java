/*
 * Ties a RadioGroup to a list of fragments so that checking the i-th radio child shows the i-th
 * fragment in one container and hides the rest. The constructor adds the starting fragment,
 * registers itself as the group's listener, then checks a button, which runs onCheckedChanged.
 * That method pauses the current fragment, adds the target if needed and calls showTab, which
 * updates currentTab. The fragment list needs at least as many entries as the group has children,
 * in the same order.
 */
package com.talrafen.mojian.adapter;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talrafen.mojian.R;
import com.talrafen.mojian.mvc.MainsView;

import java.util.List;

public class FragmentTabsAdapter implements RadioGroup.OnCheckedChangeListener {
	private int indexs=0;
	private List<Fragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentActivity fragmentActivity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中所要被替换的区域的id

	private int currentTab; // 当前Tab页面索引
	
	private MainsView mainsView;

	private String uid;
	        
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; // 用于让调用者在切换tab时候增加新的动作。

	public FragmentTabsAdapter(FragmentActivity fragmentActivity,
			        List<Fragment> fragments, int fragmentContentId,MainsView v,int indx) {
		this.fragments = fragments;
		this.mainsView=v;
		this.rgs = v.mainRadioGroup;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.indexs=indx;

		// 显示初始页
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
		// An attached fragment only gets onResume called; otherwise it is added to the container
		// in this transaction.
		if (fragments.get(indx).isAdded()) {
			fragments.get(indx).onResume();
		} else {
			ft.add(fragmentContentId, fragments.get(indx));
		}
		ft.commitAllowingStateLoss();

		// Runs the commit at once, so the fragment is attached before the radio check below fires
		// onCheckedChanged.
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();

		// The listener is set before check, so check goes through onCheckedChanged; only start
		// indexes 0 and 1 map to a button, and any other index leaves the group unchecked.
		rgs.setOnCheckedChangeListener(this);
		if(indexs==0){
			rgs.check(R.id.tab_rb_as);
		}else if(indx==1){
			rgs.check(R.id.tab_rb_bs);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = obtainFragmentTransaction(i);

				// currentTab still holds the previous tab here, and before the first switch it is
				// 0 by default.
				getCurrentFragment().onPause(); // 暂停当前tab
										
				if (!fragment.isAdded()) {
					ft.add(fragmentContentId, fragment);
				}
				showTab(i); // 显示目标tab
				ft.commitAllowingStateLoss();

				fragmentActivity.getSupportFragmentManager().executePendingTransactions();
				
				// 如果设置了切换tab额外功能功能接口
				if (null != onRgsExtraCheckedChangedListener) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(
							group, checkedId, i);
				}
			}
		}
	}

	/**
	 * 切换tab
	 */
	private void showTab(int idx) {
		// Each fragment gets its own transaction, committed and executed at once, so after the
		// loop only fragments.get(idx) is shown.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}

	    	ft.commitAllowingStateLoss();
		    fragmentActivity.getSupportFragmentManager().executePendingTransactions();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}

	/**
	 * 获取一个FragmentTransaction
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		return fragmentActivity.getSupportFragmentManager()
				.beginTransaction();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	private Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab额外功能功能接口
	 */
	static public class OnRgsExtraCheckedChangedListener {
		/**
		 * Default does nothing, so callers override only this method; it runs after the new tab's
		 * transactions have been executed and gets the index of the matched radio child.
		 */
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
				int checkedId, int index) {
		}
	}
}
