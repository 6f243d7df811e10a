/*
 * Backs a list of study items; each row shows a title, read count, difficulty, four answer texts
 * and an optional image. Rows build up through addData, which only appends and never clears, so a
 * fresh list needs a new adapter instance. getView reuses a row only when its tag is a
 * OneViewHolder; otherwise it inflates a new row and stores its child views in a holder. Images
 * load asynchronously through the shared ImageLoader with one fixed set of display options.
 */
package com.android.tiantianhaokan.two;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StudyAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader instance;
    private DisplayImageOptions options;
    /**
     * Backing list. getData returns this same list, so changes made through it show on the next
     * notifyDataSetChanged.
     */
    private List<StudyListBean.DataBean> mArticles = new ArrayList<>();


    public StudyAdapter(Context context) {
        this.context = context;
        instance = ImageLoader.getInstance();
        // The same def_image stands in while an image loads, for an empty address and after a
        // failed load. Loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)
                .showImageForEmptyUri(R.drawable.def_image)
                .showImageOnFail(R.drawable.def_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    public void addData(List<StudyListBean.DataBean> data){
        // A null list is ignored and causes no redraw. An empty list still triggers
        // notifyDataSetChanged.
        if (null != data){
            mArticles.addAll(data);
            notifyDataSetChanged();
        }
    }

    public List<StudyListBean.DataBean> getData(){
        return mArticles;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public StudyListBean.DataBean getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, and BaseAdapter's hasStableIds stays false, so the list
        // does not rely on ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StudyListBean.DataBean dataBean = getItem(position);
        OneViewHolder oneViewHolder = null;
        // A recycled row is reused only if its tag is a OneViewHolder. A null view or a foreign
        // tag gets a freshly inflated row.
        if (null == convertView || null == convertView.getTag() || !(convertView.getTag() instanceof OneViewHolder)) {
            oneViewHolder = new OneViewHolder();
            convertView = View.inflate(context, R.layout.study_itme_img_view, null);
            oneViewHolder.title = convertView.findViewById(R.id.article_itme_title);
            oneViewHolder.readnum = convertView.findViewById(R.id.article_read_num);
            oneViewHolder.image_icon = convertView.findViewById(R.id.ariticle_img);
            oneViewHolder.difficulty = convertView.findViewById(R.id.difficulty);
            oneViewHolder.answerA = convertView.findViewById(R.id.A);
            oneViewHolder.answerB = convertView.findViewById(R.id.B);
            oneViewHolder.answerC = convertView.findViewById(R.id.C);
            oneViewHolder.answerD = convertView.findViewById(R.id.D);
            convertView.setTag(oneViewHolder);
        }else {
            oneViewHolder = (OneViewHolder) convertView.getTag();
        }
        oneViewHolder.title.setText(dataBean.getTitle());
        oneViewHolder.readnum.setText(dataBean.getRead_num());
        oneViewHolder.difficulty.setText("难度："+dataBean.getDifficult());
        // Expects getAnswer() to hold at least four entries. Fewer throws
        // IndexOutOfBoundsException while binding, and any beyond the fourth are not shown.
        oneViewHolder.answerA.setText(dataBean.getAnswer().get(0));
        oneViewHolder.answerB.setText(dataBean.getAnswer().get(1));
        oneViewHolder.answerC.setText(dataBean.getAnswer().get(2));
        oneViewHolder.answerD.setText(dataBean.getAnswer().get(3));
        // Visibility is set on both branches because rows are recycled: a row that showed an image
        // must hide it for an item with no file.
        if (!TextUtils.isEmpty(dataBean.getFile())) {
            oneViewHolder.image_icon.setVisibility(View.VISIBLE);
            instance.displayImage(dataBean.getFile(), oneViewHolder.image_icon,options);
        } else {
            oneViewHolder.image_icon.setVisibility(View.GONE);
        }
        return convertView;

    }

    /**
     * Holds the row's child views so that binding a reused row needs no findViewById calls.
     */
    class OneViewHolder{
        public TextView title;
        public TextView readnum;
        public ImageView image_icon;
        public TextView difficulty;
        public TextView answerA;
        public TextView answerB;
        public TextView answerC;
        public TextView answerD;
    }
}
