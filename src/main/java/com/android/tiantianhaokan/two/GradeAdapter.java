/*
 * Adapts a growing list of quiz question items to a ListView, binding each row's title, read
 * count, difficulty, four answer choices and an optional image. Rows are recycled through a view
 * holder kept as the view tag, and images load through the shared Universal Image Loader instance
 * with one default drawable for loading, empty address and failure, cached in memory and on disk.
 * Callers only append with addData; to start over they create a new adapter.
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

public class GradeAdapter extends BaseAdapter {

    /**
     * Only grows: addData appends and nothing here removes, so getCount, getItem and getView all
     * index into this one list.
     */
    private List<GradeListBean.DataBean> mArticles = new ArrayList<>();
    private Context context;
    private ImageLoader instance;
    private DisplayImageOptions options;


    public GradeAdapter(Context context) {
        this.context = context;
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)    // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.def_image)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.def_image)        // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                    // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                        // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * A null list is ignored without a redraw; an empty list still triggers notifyDataSetChanged.
     */
    public void addData(List<GradeListBean.DataBean> list) {
        if (list != null) {
            mArticles.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so edits by the caller change the rows without a notify.
     */
    public List<GradeListBean.DataBean> getData() {
        return this.mArticles;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public GradeListBean.DataBean getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeListBean.DataBean item = getItem(position);
        OneViewHolder holder = null;
        // A new row is built when there is no view to reuse or its tag is not a holder of this
        // type, so a foreign tag is never cast.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof OneViewHolder)) {
            holder = new OneViewHolder();
            convertView = View.inflate(context, R.layout.study_itme_img_view, null);
            holder.title = convertView.findViewById(R.id.article_itme_title);
            holder.readnum = convertView.findViewById(R.id.article_read_num);
            holder.image_icon = convertView.findViewById(R.id.ariticle_img);
            holder.difficulty= convertView.findViewById(R.id.difficulty);
            holder.answerA= convertView.findViewById(R.id.A);
            holder.answerB= convertView.findViewById(R.id.B);
            holder.answerC= convertView.findViewById(R.id.C);
            holder.answerD= convertView.findViewById(R.id.D);
            convertView.setTag(holder);
        } else {
            holder = (OneViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());
        holder.readnum.setText(item.getRead_num());
        holder.difficulty.setText("难度："+item.getDifficult());
        // Requires at least four answers per item; get on a shorter list throws
        // IndexOutOfBoundsException.
        holder.answerA.setText(item.getAnswer().get(0));
        holder.answerB.setText(item.getAnswer().get(1));
        holder.answerC.setText(item.getAnswer().get(2));
        holder.answerD.setText(item.getAnswer().get(3));


        // Visibility is set in both branches because a recycled row may still carry the state of
        // the item it showed before.
        if (!TextUtils.isEmpty(item.getFile())) {
            holder.image_icon.setVisibility(View.VISIBLE);
            instance.displayImage(item.getFile(), holder.image_icon,
                    options);
        } else {
            holder.image_icon.setVisibility(View.GONE);
        }
        return convertView;
    }
    class OneViewHolder {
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
