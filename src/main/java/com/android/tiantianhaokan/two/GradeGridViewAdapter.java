/*
 * Backs both channel grids of the grade tab. In capped mode it shows at most nine channels plus a
 * final more cell; in more mode it shows all channels. Each cell loads the channel image, prefixed
 * with the image host when relative, through Universal Image Loader and shows the channel name.
 * The list is the fragment's own, so changes appear when the fragment refills it and notifies.
 */
package com.android.tiantianhaokan.two;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 年级频道 GridView 的 adapter
 */
public class GradeGridViewAdapter extends BaseAdapter {
    /**
     * Cell cap computed in getCount and read in getView to tell channel cells from the more cell,
     * so getView relies on getCount having run first.
     */
    int size;
    boolean mIsMore=false;
    private Context context;
    LayoutInflater layoutInflater;
    private ArrayList<GradeChannelBean.DataBean> list;
    private ImageView mItemImg;
    private TextView mItemText;
    private ImageLoader instance;
    private DisplayImageOptions options;

    public GradeGridViewAdapter(Context context, ArrayList<GradeChannelBean.DataBean> myChannel,boolean isMore) {
        this.context = context;
        this.list = myChannel;
        mIsMore=isMore;
        layoutInflater=LayoutInflater.from(context);
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)    // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.def_image)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.def_image)        // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                    // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                        // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    @Override
    public int getCount() {
       // 频道数 <=4 显示全部， >4 <9 显示4个， >=9 显示9个，另加一个"更多"
        size=list.size();
        if(mIsMore) {
            // Returns before the cap is applied, so in more mode size holds the full channel
            // count.
            return list.size();
        }
        // Worked counts: 3 channels give 4 cells, 6 give 5, 12 give 10; in more mode 12 give 12.
        if(size>4&&size<9){
            size=4;
        }else if(size>=9){
            size=9;
        }
        return size+1;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored; mItemImg and mItemText
        // only hold the current cell while it is bound.
        View inflate = layoutInflater.inflate(R.layout.grade_grid_item, null);
        mItemImg = inflate.findViewById(R.id.ofchoice_item_img);
        mItemText = inflate.findViewById(R.id.ofchoice_item_txt);
        if(mIsMore){
            String imageUrl = list.get(position).getImg();

            // Here a slash is inserted: a relative a.png becomes the host followed by /a.png.
            if (imageUrl != null && !imageUrl.startsWith("http://images.example")) {
                imageUrl = "http://images.example" + "/" + list.get(position).getImg();
            } else {
                imageUrl = list.get(position).getImg();
            }
            // A null address goes to the loader as is, which shows the empty-address drawable set
            // in the options.
            instance.displayImage(imageUrl, mItemImg,
                    options);
            mItemText.setText(list.get(position).getName());
        }else{
            if(position<size) {
                String imageUrl = list.get(position).getImg();

                if (imageUrl != null && !imageUrl.startsWith("http://images.example")) {
                    imageUrl = "http://images.example" + "/" + list.get(position).getImg();
                } else {
                    imageUrl = list.get(position).getImg();
                }
                instance.displayImage(imageUrl, mItemImg,
                        options);
                mItemText.setText(list.get(position).getName());
            }else{
                // The more cell sits past the capped channels, so no list index is read; it sets a
                // background rather than loading an image.
                mItemImg.setBackgroundResource(R.drawable.ic_more);
                mItemText.setText(R.string.more);
            }
        }

        return inflate;
    }
}
