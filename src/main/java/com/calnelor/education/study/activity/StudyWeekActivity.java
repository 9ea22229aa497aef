/*
 * Shows a weekly study report: it first fetches the list of report weeks and picks one, then
 * requests that week's report and renders minutes, the answer count and three grids of earned
 * cards. The week list comes back through an observer, while the report itself comes back through
 * onModelResult. The selected week is shared state: loadData sets it, the date list's click
 * handler changes it, and loadWeekReport reads it, so no report request can be made before the
 * first week list arrives. The date list is a vertical list that the filter bar shows and hides,
 * tracked by dateListExpanded.
 */
package com.calnelor.education.study.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.activity.BaseNoContentFragmentActivity;
import com.calnelor.baselib.adapter.ItemClickListener;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.present.BaseObserver;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.mine.adapter.StudyWeekCardsAdapter;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.mine.model.ReportDateListModel;
import com.calnelor.education.mine.model.WeekReportModel;
import com.calnelor.education.mine.MinePresenter;
import com.calnelor.education.study.adapter.WeekDateAdapter;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.view.NoStudyWeekContentView;

import java.util.ArrayList;
import java.util.List;

public class StudyWeekActivity extends BaseNoContentFragmentActivity implements
        View.OnClickListener {
    /**
     * The three card lists are replaced by each report response, or cleared when the response
     * lacks them. updateCards decides which sections appear by their sizes.
     */
    private List<CardsData> personCards = new ArrayList<>();
    private List<CardsData> knowledgeCards = new ArrayList<>();
    private List<CardsData> scienceCards = new ArrayList<>();
    private List<WeekReportModel.StudyLog> studyLogs = new ArrayList<>();
    private List<ReportDateListModel.ReportDate> reportDates = new ArrayList<>();
    private TextView answerNumText, secondMinuteText, firstMinuteText;
    private TextView dateText;
    private RecyclerView dateRecycler, personRecycler, scienceRecycler, knowledgeRecycler;
    private NoStudyWeekContentView emptyView;
    private NoStudyWeekContentView emptyCardsView;
    private LinearLayout backButton;
    private LinearLayout dateFilterLayout;
    private LinearLayout cardsContainer;
    private LinearLayout personLayout;
    private LinearLayout scienceLayout;
    private LinearLayout knowledgeLayout;
    private ImageView filterArrow;
    private StudyWeekCardsAdapter personAdapter;
    private StudyWeekCardsAdapter scienceAdapter;
    private StudyWeekCardsAdapter knowledgeAdapter;
    private MinePresenter studyApi;
    /**
     * Null until the first week list arrives; loadWeekReport depends on it.
     */
    private ReportDateListModel.ReportDate selectedDate;
    private WeekDateAdapter dateAdapter;
    /**
     * Mirrors whether dateRecycler is visible; it starts collapsed.
     */
    private boolean dateListExpanded = false;
    private NestedScrollView scrollView;

    private void bindViews() {
        backButton = findViewById(R.id.backLayout);
        emptyView = findViewById(R.id.noContentView);
        emptyCardsView = findViewById(R.id.noCardsView);
        dateFilterLayout = findViewById(R.id.dateFilterLayout);
        scrollView = findViewById(R.id.contentScrollView);
        filterArrow = findViewById(R.id.filterArraw);
        knowledgeRecycler = findViewById(R.id.knowledgeRecyclerView);
        scienceRecycler = findViewById(R.id.scienceRecyclerView);
        personRecycler = findViewById(R.id.personRecyclerView);
        dateRecycler = findViewById(R.id.dateRecyclerView);

        personLayout=findViewById(R.id.personLinear);
        scienceLayout=findViewById(R.id.scienceLinear);
        knowledgeLayout=findViewById(R.id.knowledgLinear);
        cardsContainer=findViewById(R.id.cardsContainerLinear);

        // The week list is vertical, and each card grid has five columns.
        LinearLayoutManager linearManager = new LinearLayoutManager(this);
        linearManager.setOrientation(LinearLayoutManager.VERTICAL);
        dateRecycler.setLayoutManager(linearManager);

        GridLayoutManager personManager = new GridLayoutManager(this, 5);
        personRecycler.setLayoutManager(personManager);

        GridLayoutManager scienceManager = new GridLayoutManager(this, 5);
        scienceRecycler.setLayoutManager(scienceManager);

        GridLayoutManager knowledgeManager = new GridLayoutManager(this, 5);
        knowledgeRecycler.setLayoutManager(knowledgeManager);

        answerNumText = findViewById(R.id.answerNumText);
        secondMinuteText = findViewById(R.id.secondMinuteText);
        firstMinuteText = findViewById(R.id.firstMinuteText);
        dateText = findViewById(R.id.dateText);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        dateFilterLayout.setOnClickListener(this);
    }


    /**
     * The report request only starts inside this observer, after at least one week is returned. An
     * empty week list leaves the report blank with no request made.
     */
    private void loadData() {
        String currId = getIntent().getStringExtra("curriculum_id");
        emptyView.setCurriculumID(currId);
        setRootBackground(R.mipmap.app_background_elem);
        setSecondBackground(R.mipmap.background_cards);
        studyApi = new MinePresenter(this);
        studyApi.fetchReportDates(new BaseObserver<ReportDateListModel>() {
            @Override
            public void onNext(@io.reactivex.annotations.NonNull ReportDateListModel model) {
                if (model.code == 0) {
                    if (model.data != null && model.data.size() > 0) {
                        reportDates = model.data;
                        // On the first load the last week in the list is chosen. Example: with
                        // three weeks returned, index 2 is marked selected.
                        if (selectedDate == null) {
                            ReportDateListModel.ReportDate date =
                                    reportDates.get(reportDates.size() - 1);
                            date.is_select = true;
                            selectedDate = date;
                        } else {
                            // When a week was already chosen, the entry with the same start_at is
                            // marked in the fresh list. Only the first match is marked, and an
                            // unmatched week leaves nothing marked.
                            for (int i = 0; i < reportDates.size(); i++) {
                                ReportDateListModel.ReportDate date = reportDates.get(i);
                                if (date.start_at.equals(selectedDate.start_at)) {
                                    date.is_select = true;
                                    break;
                                }
                            }
                        }

                        dateText.setText(DateUtils.formatReportRange(selectedDate));
                        setupDateAdapter();
                        loadWeekReport();
                    }

                } else {
                    ToastUtils.show(model.msg);
                }
            }
        });
    }

    private void loadWeekReport() {
        studyApi.fetchWeekReport(selectedDate.start_at);
    }

    /**
     * The adapter and its click listener are created once; later week lists only swap the items.
     */
    private void setupDateAdapter() {
        if (dateAdapter == null) {
            dateAdapter = new WeekDateAdapter(reportDates);
            dateRecycler.setAdapter(dateAdapter);
            dateAdapter.setOnItemClickListener(new ItemClickListener<ReportDateListModel.ReportDate>() {
                @Override
                public void onItemClick(ReportDateListModel.ReportDate date, int position) {
                    // Clears the mark on the first other selected row and redraws it, so only the
                    // tapped row stays highlighted.
                    for (int i = 0; i < reportDates.size(); i++) {
                        if (reportDates.get(i).is_select && i != position) {
                            ReportDateListModel.ReportDate reportDate = reportDates.get(i);
                            reportDate.is_select = false;
                            dateAdapter.updateItem(reportDates.get(i), i);
                            break;
                        }
                    }
                    selectedDate = date;
                    date.is_select = true;
                    dateAdapter.updateItem(date, position);
                    dateText.setText(DateUtils.formatReportRange(date));
                    // Picking a date also closes the list and turns the arrow down. The flag is
                    // reset so the next filter tap opens it again.
                    dateRecycler.setVisibility(View.GONE);
                    filterArrow.setImageResource(R.mipmap.icon_arrow_down);
                    dateListExpanded = false;
                    loadWeekReport();
                }
            });
        } else {
            dateAdapter.setItems(reportDates);
        }
    }

    /**
     * Each log of type 1 sets the first minutes text and each log of type 2 sets the second; a
     * later log of the same type overwrites an earlier one. Other types are ignored, and a missing
     * type shows "0". Example: logs of type 1 with "12" and type 2 with "5" show 12 and 5, each
     * followed by the minutes string.
     */
    private void updateCards() {
        String fMinutes = "0";
        String sMinutes = "0";
        for (int i = 0; i < studyLogs.size(); i++) {
            WeekReportModel.StudyLog log = studyLogs.get(i);
            if (log.type == 1) {
                fMinutes = log.minute;
            } else if (log.type == 2) {
                sMinutes = log.minute;
            }
        }
        firstMinuteText.setText(String.format("%s%s", fMinutes, getString(R.string.minutes)));
        secondMinuteText.setText(String.format("%s%s", sMinutes, getString(R.string.minutes)));
        // With all three lists empty the whole card area is replaced by the empty-cards view.
        if (personCards.size() == 0 && knowledgeCards.size() == 0 && scienceCards.size() == 0) {
            cardsContainer.setVisibility(View.GONE);
            emptyCardsView.showContent(getString(R.string.noCardText), R.mipmap.empty_icon);
            emptyCardsView.setVisibility(View.GONE);
            emptyCardsView.setVisibility(View.VISIBLE);
        } else {
            emptyCardsView.setVisibility(View.GONE);
            cardsContainer.setVisibility(View.VISIBLE);
            // Each section shows only when its list has items. Its adapter is made on first use
            // and refilled afterwards.
            if (personCards.size()>0){
                personLayout.setVisibility(View.VISIBLE);
                if(personAdapter==null){
                    personAdapter=new StudyWeekCardsAdapter(personCards);
                    personRecycler.setAdapter(personAdapter);
                }else {
                    personAdapter.setItems(personCards);
                }
            }else {
                personLayout.setVisibility(View.GONE);
            }

            if (knowledgeCards.size()>0){
                knowledgeLayout.setVisibility(View.VISIBLE);
                if(knowledgeAdapter==null){
                    knowledgeAdapter= new StudyWeekCardsAdapter(knowledgeCards);
                    knowledgeRecycler.setAdapter(knowledgeAdapter);
                }else {
                    knowledgeAdapter.setItems(knowledgeCards);
                }
            }else {
                knowledgeLayout.setVisibility(View.GONE);
            }

            if (scienceCards.size()>0){
                scienceLayout.setVisibility(View.VISIBLE);
                if(scienceAdapter==null){
                    scienceAdapter=new StudyWeekCardsAdapter(scienceCards);
                    scienceRecycler.setAdapter(scienceAdapter);
                }else {
                    scienceAdapter.setItems(scienceCards);
                }
            }else {
                scienceLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * showContent runs first, so the loading or error state is cleared even when the response code
     * is not 0.
     */
    @Override
    public void onModelResult(BaseModel mModel) {
        showContent();
        if (mModel.code == 0) {
            if (mModel instanceof WeekReportModel) {
                WeekReportModel model = (WeekReportModel) mModel;
                // A report counts as having content when it has a non-empty study log or any cards
                // object, even if every card list inside that object is null.
                if (model.data != null && ((model.data.study_log != null && model.data.study_log.size() != 0) || model.data.cards != null)) {
                    scrollView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // A null study log becomes an empty list, so updateCards shows zero minutes
                    // for both types.
                    studyLogs = model.data.study_log != null ? model.data.study_log : new ArrayList<>();
                    if (model.data.cards != null) {
                        if (model.data.cards.person != null) {
                            personCards = model.data.cards.person;
                        } else {
                            // Clearing instead of keeping the old list makes sure cards from the
                            // previously viewed week do not linger.
                            personCards.clear();
                        }

                        if (model.data.cards.knowledge != null) {
                            knowledgeCards = model.data.cards.knowledge;
                        } else {
                            knowledgeCards.clear();
                        }

                        if (model.data.cards.science != null) {
                            scienceCards = model.data.cards.science;
                        } else {
                            scienceCards.clear();
                        }
                    } else {
                        personCards.clear();
                        knowledgeCards.clear();
                        scienceCards.clear();
                    }
                    answerNumText.setText(model.data.answer_num + getString(R.string.question));
                    updateCards();
                }else {
                    scrollView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ToastUtils.show(mModel.msg);
        }
    }

    @Override
    public void onRequestError(Throwable e) {
        // The base handler runs first, then the screen switches to its error state.
        super.onRequestError(e);
        showError();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dateFilterLayout) {
            // Flips visibility and the arrow icon together; the flag then records the new state
            // for the next tap.
            if (dateListExpanded) {
                filterArrow.setImageResource(R.mipmap.icon_arrow_down);
                dateRecycler.setVisibility(View.GONE);
            } else {
                filterArrow.setImageResource(R.mipmap.icon_arrow_up);
                dateRecycler.setVisibility(View.VISIBLE);
            }
            dateListExpanded = !dateListExpanded;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before loadData, which sets up the empty view and later writes to
        // dateText and the date list.
        bindViews();
        loadData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_weekreport;
    }


}
