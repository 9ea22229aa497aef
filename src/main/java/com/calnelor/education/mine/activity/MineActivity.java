/*
 * A profile screen with account, settings and about tabs, each a fragment in one container, plus a
 * wheel picker whose confirmed class level is passed to the account fragment. currentTab is the
 * tab the user chose and shownTab the one whose fragment is visible; switchFragment brings them
 * together and updateTabStyles restyles the tab bar from currentTab. Fragments are tagged with
 * their tab number and shownTab is saved, so a recreated screen finds its fragments again and
 * keeps the same tab. Leaving through the back control first sends the account fragment's edits to
 * the server when it reports changes.
 */
package com.calnelor.education.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calnelor.baselib.activity.BaseFragmentActivity;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.mine.fragment.AboutFragment;
import com.calnelor.education.mine.fragment.AccountFragment;
import com.calnelor.education.mine.fragment.SettingFragment;
import com.calnelor.education.mine.model.ClassLevelModel;
import com.calnelor.education.mine.model.UpdateUserModel;
import com.calnelor.education.util.ClassLevelManager;
import com.calnelor.education.view.loopview.LoopView;
import com.calnelor.education.view.loopview.OnItemSelectedListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseFragmentActivity implements View.OnClickListener{
    private AccountFragment accountFragment;
    private SettingFragment settingFragment;
    private AboutFragment aboutFragment;
    private LinearLayout pickerContainer;
    /**
     * The tab the user last chose; updateTabStyles and switchFragment read it.
     */
    private int currentTab = 0;
    /**
     * The tab whose fragment is visible; it starts at 0 because the account fragment is the one
     * added first, and it is what onSaveInstanceState stores.
     */
    private int shownTab = 0;
    private MinePresenter presenter;
    private LoopView levelPicker;
    private TextView cancelView;
    private TextView confirmView;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private ImageView firstIndicator;
    private ImageView secondIndicator;
    private LinearLayout backLayout;
    /**
     * Picker labels, appended in the same order as levels so a picker index names the matching
     * level.
     */
    private List<String> levelNames = new ArrayList<>();
    private List<ClassLevelModel.ClassLevelData> levels = new ArrayList<>();
    /**
     * The preselected entry, then what the picker listener reports. Confirm uses it as an index
     * into levels.
     */
    private int selectedIndex;
    /**
     * Shows the level picker overlay; the cancel and confirm controls hide it again.
     */
    public void showPicker() {
        pickerContainer.setVisibility(View.VISIBLE);
    }
    public void hidePicker() {
        pickerContainer.setVisibility(View.GONE);
    }
    private void setupLevelPicker() {
        // Stays 0 when no level matches the stored class level; if several match, the last one
        // wins. With level values 1, 2, 3 and a stored level of 2, the picker opens on the second
        // name and selectedIndex is 1.
        int position = 0;
        int currentLevel = UserPrefs.getClassLevel();
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).level == currentLevel) {
                position = i;
            }
            levelNames.add(levels.get(i).name);
        }
        levelPicker.setItems(levelNames);
        levelPicker.setInitPosition(position);
        selectedIndex = position;
        levelPicker.setDividerColor(getResources().getColor(R.color.black_bg));
        levelPicker.setCenterTextColor(getResources().getColor(R.color.color_333333));
        levelPicker.setOuterTextColor(getResources().getColor(R.color.color_666666));
        levelPicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Logger.log("yunli", "index = " + index);
                // Each scroll stop overwrites the choice that confirm will apply.
                selectedIndex = index;
            }
        });
    }
    /**
     * The chosen tab gets the icon_table_bg background, 16 sp red text and its own top margin and
     * padding; the others get icon_table_bg1 with 14 sp blue text. The two indicators get a new
     * top margin and no top padding. A tab value other than 0 to 2 leaves the styles as they are.
     */
    private void updateTabStyles() {
        switch (currentTab) {
            case 0:
                firstTab.setBackgroundResource(R.mipmap.icon_table_bg);
                secondTab.setBackgroundResource(R.mipmap.icon_table_bg1);
                thirdTab.setBackgroundResource(R.mipmap.icon_table_bg1);
                firstTab.setTextSize(16);
                secondTab.setTextSize(14);
                thirdTab.setTextSize(14);
                firstTab.setTextColor(getResources().getColor(R.color.red_bg));
                secondTab.setTextColor(getResources().getColor(R.color.blue_bg));
                thirdTab.setTextColor(getResources().getColor(R.color.blue_bg));
                setMargins(firstTab, 0, (int)getResources().getDimension(R.dimen.dp_55));
                setMargins(secondTab, (int)getResources().getDimension(R.dimen.dp_38), (int)getResources().getDimension(R.dimen.dp_29));
                setMargins(thirdTab, (int)getResources().getDimension(R.dimen.dp_53), (int)getResources().getDimension(R.dimen.dp_29));
                setMargins(firstIndicator, (int)getResources().getDimension(R.dimen.dp_27), 0);
                setMargins(secondIndicator, (int)getResources().getDimension(R.dimen.dp_52), 0);
                break;
            case 1:
                firstTab.setBackgroundResource(R.mipmap.icon_table_bg1);
                secondTab.setBackgroundResource(R.mipmap.icon_table_bg);
                thirdTab.setBackgroundResource(R.mipmap.icon_table_bg1);
                firstTab.setTextSize(14);
                secondTab.setTextSize(16);
                thirdTab.setTextSize(14);
                firstTab.setTextColor(getResources().getColor(R.color.blue_bg));
                secondTab.setTextColor(getResources().getColor(R.color.red_bg));
                thirdTab.setTextColor(getResources().getColor(R.color.blue_bg));
                setMargins(firstTab, (int)getResources().getDimension(R.dimen.dp_48), (int)getResources().getDimension(R.dimen.dp_29));
                setMargins(secondTab, (int)getResources().getDimension(R.dimen.dp_35), (int)getResources().getDimension(R.dimen.dp_36));
                setMargins(thirdTab, (int)getResources().getDimension(R.dimen.dp_53), (int)getResources().getDimension(R.dimen.dp_29));
                setMargins(firstIndicator, (int)getResources().getDimension(R.dimen.dp_37), 0);
                setMargins(secondIndicator, (int)getResources().getDimension(R.dimen.dp_52), 0);
                break;
            case 2:
                firstTab.setBackgroundResource(R.mipmap.icon_table_bg1);
                secondTab.setBackgroundResource(R.mipmap.icon_table_bg1);
                thirdTab.setBackgroundResource(R.mipmap.icon_table_bg);
                firstTab.setTextSize(14);
                secondTab.setTextSize(14);
                thirdTab.setTextSize(16);
                firstTab.setTextColor(getResources().getColor(R.color.blue_bg));
                secondTab.setTextColor(getResources().getColor(R.color.blue_bg));
                thirdTab.setTextColor(getResources().getColor(R.color.red_bg));
                setMargins(firstTab, (int)getResources().getDimension(R.dimen.dp_48), (int)getResources().getDimension(R.dimen.dp_29));
                setMargins(secondTab, (int)getResources().getDimension(R.dimen.dp_38), (int)getResources().getDimension(R.dimen.dp_29));
                setMargins(thirdTab, (int)getResources().getDimension(R.dimen.dp_57), (int)getResources().getDimension(R.dimen.dp_36));
                setMargins(firstIndicator, (int)getResources().getDimension(R.dimen.dp_37), 0);
                setMargins(secondIndicator, (int)getResources().getDimension(R.dimen.dp_52), 0);
                break;
        }
    }
    private void switchFragment() {
        // Tapping the tab already shown does nothing.
        if (shownTab == currentTab) {
            return;
        }
        Fragment addedFragment = getFragment(currentTab);
        Fragment hiddenFragment = getFragment(shownTab);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment seen before is only hidden or shown, never removed, so its state, such as
        // account edits not yet sent, lives on while other tabs are open.
        if (addedFragment.isAdded()) {
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
            // activity's state has been saved, at the risk of that switch being lost.
            fragmentTransaction.hide(hiddenFragment).show(addedFragment).commitAllowingStateLoss();
        } else {
            // The first visit adds the fragment tagged with its tab number, which restored later
            // looks up.
            fragmentTransaction.hide(hiddenFragment).add(R.id.fragment_container, addedFragment, String.valueOf(currentTab)).commitAllowingStateLoss();
        }
        // Only now do the shown and chosen tabs match again.
        shownTab = currentTab;
    }
    /**
     * Maps a tab number to its fragment; an unknown number falls back to the account fragment.
     */
    private Fragment getFragment(int tab) {

        switch (tab) {
            case 0:
                return  accountFragment;
            case 1:
                return settingFragment;
            case 2:
                return aboutFragment;
            default:
                return accountFragment;
        }
    }

    private void initViews() {
        pickerContainer = findViewById(R.id.picker_container);
        levelPicker = findViewById(R.id.loopView);
        cancelView = findViewById(R.id.cancel_view);
        confirmView = findViewById(R.id.confirm_view);
        firstTab = findViewById(R.id.tab_first);
        secondTab = findViewById(R.id.tab_second);
        thirdTab = findViewById(R.id.tab_third);
        backLayout = findViewById(R.id.back_layout);
        firstIndicator = findViewById(R.id.tab_first_indicator);
        secondIndicator = findViewById(R.id.tab_second_indicator);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }
    private void initData() {
        presenter = new MinePresenter(this);
        // A recreated screen gets its fragments back from the fragment manager, under their tab
        // numbers; only a first start makes and adds them.
        accountFragment = restored(0, new AccountFragment());
        aboutFragment = restored(2, new AboutFragment());
        settingFragment = restored(1, new SettingFragment());
        // Styling and the initial fragment both use currentTab, which matches shownTab.
        updateTabStyles();
        // The account fragment is always the first one added, so it is not yet added only on a
        // first start; after recreation the manager has re-added the restored fragments.
        if (!accountFragment.isAdded()) {
            addInitialFragment();
        }
        levels = ClassLevelManager.getClassLevels();
        // An empty cache means the levels must be fetched first; on success they are stored in
        // ClassLevelManager and reread from it before the picker is filled, while a failure code
        // shows the message and leaves the picker empty.
        if (levels.size() == 0) {
            presenter.fetchClassList(new BaseObserver<ClassLevelModel>() {
                    @Override
                    public void onNext(ClassLevelModel model) {
                        if (model.code == 0) {
                            ClassLevelManager.setClassLevels(model.data);
                            levels = ClassLevelManager.getClassLevels();
                            setupLevelPicker();
                        } else {
                            ToastUtils.show(model.msg);
                        }
                    }
                });
            } else {
            setupLevelPicker();
        }
    }
    /**
     * Plain commit is used here because this runs from onCreate, before any state is saved.
     */
    private void addInitialFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, getFragment(currentTab), String.valueOf(currentTab));
        fragmentTransaction.commit();
    }

    /** The tab's fragment that the fragment manager restored, else the one just made. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restored(int tab, T created) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        return fragment != null ? (T) fragment : created;
    }

    /**
     * Sets the top margin and puts drawablePadding in the top padding, clearing the left, right
     * and bottom padding.
     */
    private void setMargins(View view, int topMargin, int drawablePadding) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        view.setLayoutParams(params);
        view.setPadding(0, drawablePadding, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                // Unchanged profiles close at once; changed ones close only after the update
                // request answers, whatever its outcome.
                if (accountFragment.isModified()) {
                    String nickname = accountFragment.getNickname();
                    int gradeLevel = accountFragment.getGradeLevel();
                    String avatar = accountFragment.getAvatarUrl();
                    int gender = accountFragment.getGender();
                    presenter.updateUser(nickname, gradeLevel, avatar, gender, new BaseObserver<UpdateUserModel>() {
                        @Override
                        public void onNext(UpdateUserModel model) {
                            // UserPrefs is updated only when the server accepts the change, using
                            // the values captured before the request, and the model is then posted
                            // on the default EventBus for any subscribers.
                            if (model.code == 0) {
                                UserPrefs.setNickName(nickname);
                                UserPrefs.setAvatar(avatar);
                                UserPrefs.setGender(gender);
                                UserPrefs.setClassLevel(gradeLevel);
                                EventBus.getDefault().post(model);
                            } else {
                                ToastUtils.show(model.msg);
                            }
                            onBackPressed();
                        }
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            // A failed request still closes the screen, without updating
                            // UserPrefs.
                            onBackPressed();
                        }
                    });
                } else {
                    onBackPressed();
                }
                break;
            case R.id.tab_first:
                // Each tab tap first switches the fragment, which compares against the old
                // shownTab, then restyles the bar.
                currentTab = 0;
                switchFragment();
                updateTabStyles();
                break;
            case R.id.tab_second:
                currentTab = 1;
                switchFragment();
                updateTabStyles();
                break;
            case R.id.tab_third:
                currentTab = 2;
                switchFragment();
                updateTabStyles();
                break;
            case R.id.cancel_view:
                hidePicker();
                break;
            case R.id.confirm_view:
                hidePicker();
                // The bound check skips an empty or not yet loaded level list, where index 0 would
                // be out of range.
                if (selectedIndex < levels.size()) accountFragment.setGradeLevel(levels.get(selectedIndex).level);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        initViews();
        // The tab shown before the screen was recreated stays shown.
        if (savedInstanceState != null) {
            // Both fields take the saved value, since the restored fragments already show that tab
            // and switchFragment must not treat it as a change.
            currentTab = shownTab = savedInstanceState.getInt("tab");
        }
        initData();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // shownTab, not currentTab, is saved because it names the fragment actually visible.
        outState.putInt("tab", shownTab);
    }
}
