/*
 * An empty-state panel for a week with no study, showing an image, a message and a button that
 * opens the study screen. The button's listener reads curriculumId at click time, so
 * setCurriculumID must be called before the tap to open the chosen curriculum. The other setters
 * only change the text, the image and the button's visibility.
 */
package com.calnelor.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.education.R;
import com.calnelor.education.util.Navigator;

public class NoStudyWeekContentView extends RelativeLayout {

    private ImageView noContentImage;
    private ImageView studyBtn;
    private TextView noContentText;
    private int defaultImage = R.drawable.icon_default_missing_data;
    private String curriculumId;

    public NoStudyWeekContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.no_study_view, this);
        noContentImage = findViewById(R.id.iv_no_conent);
        noContentText = findViewById(R.id.tv_no_content);
        studyBtn = findViewById(R.id.btn_go_to_study);
        studyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever id is stored at click time, which is null if setCurriculumID was
                // never called.
                Navigator.openStudy(getContext(), curriculumId);
            }
        });
    }

    /**
     * Sets text and image in one call; imageRes must be a drawable resource id.
     */
    public void showContent(String str,int imageRes){
        noContentText.setText(str);
        noContentImage.setImageResource(imageRes);
    }

    public void setCurriculumID(String curriculumID){
        curriculumId=curriculumID;
    }

    public void setNoContentData(String str) {
        noContentText.setText(str);
    }

    public void setNoContentImg(int resId) {
        noContentImage.setImageResource(resId);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setStudyBtnVisibility(int visibility){
        studyBtn.setVisibility(visibility);
    }

    public void setNoContentData(int res) {
        noContentText.setText(res);
    }
}
