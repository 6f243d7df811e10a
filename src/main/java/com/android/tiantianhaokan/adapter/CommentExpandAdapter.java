/*
 * Backs an expandable list of comments: each group is a comment, and its children are the replies
 * in that comment's child list. Groups are appended with addData for a page or addTheCommentData
 * for a single new comment, and replies are added with addTheReplyData. Each of these calls
 * notifyDataSetChanged so the list redraws. getGroupView binds the avatar, name, time, text and a
 * local like toggle, and getChildView binds the reply author and text; both reuse recycled rows
 * through a tag holder.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.CommentDetailBean;
import com.android.tiantianhaokan.bean.ReplyDetailBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentExpandAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "CommentExpandAdapter";

    private Context context;

    /**
     * Group data; its index is the group position used by every accessor and by the reply methods.
     */
    private List<CommentDetailBean> commentBeanList = new ArrayList<>();
    private List<ReplyDetailBean> replyBeanList;
    private int pageIndex = 1;

    public CommentExpandAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends a page of comments and redraws; null is ignored.
     */
    public void addData(List<CommentDetailBean> commentBeans) {

        if (commentBeans != null) {
            commentBeanList.addAll(commentBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {

        return commentBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A comment with no child list counts as having zero replies, so it shows no children.
        if (commentBeanList.get(groupPosition).getChildlist()==null){
            return 0 ;
        }
        return commentBeanList.get(groupPosition).getChildlist().size() > 0 ? commentBeanList.get(groupPosition).getChildlist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return commentBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return commentBeanList.get(groupPosition).getChildlist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs the group and child positions into one id using the framework's combined-id
        // scheme, so child ids stay distinct from group ids.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder;
        // There is one layout per level, so a recycled group row always carries a GroupHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        String headUrl = commentBeanList.get(groupPosition).getAvatar();
        String filePath = null;
        // Avatar address: a relative path gets the media host prefix, a full address is used as
        // is, and a null avatar leaves the address null.
        if (commentBeanList.get(groupPosition).getAvatar() !=null) {
            if (!commentBeanList.get(groupPosition).getAvatar().startsWith("http://media.example")) {
                filePath = "http://media.example/" + commentBeanList.get(groupPosition).getAvatar();
            } else {
                filePath = commentBeanList.get(groupPosition).getAvatar();
            }
        }else {
            filePath = headUrl ;
        }

        // Glide replaces any earlier request on this image view, so a recycled row shows only the
        // current avatar. On failure the launcher icon is shown, and the result is center-cropped.
        Glide.with(context)
                .load(filePath)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.ic_launcher)
                .centerCrop()
                .into(groupHolder.logo);
        groupHolder.tv_name.setText(commentBeanList.get(groupPosition).getNickname());
        groupHolder.tv_time.setText(commentBeanList.get(groupPosition).getCreatetime_text());
        groupHolder.tv_content.setText(commentBeanList.get(groupPosition).getContent());
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // comment's handler. The liked state is the row's own (its selected state) and a bind
        // starts it unliked.
        groupHolder.iv_like.setSelected(false);
        groupHolder.iv_like.clearColorFilter();
        // Each tap flips the selected flag and tints the icon, grey when turning off and red when
        // turning on. The state is kept only on the view and is not written to the comment data.
        groupHolder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()){
                    v.setSelected(false);
                    groupHolder.iv_like.setColorFilter(Color.parseColor("#aaaaaa"));
                }else {
                    v.setSelected(true);
                    groupHolder.iv_like.setColorFilter(Color.parseColor("#FF5C5C"));
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_reply_item_layout, parent, false);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // A null or empty nickname falls back to a placeholder name; either way a colon is
        // appended, and the content follows in its own view.
        String name = commentBeanList.get(groupPosition).getChildlist().get(childPosition).getNickname() ;
        if (!TextUtils.isEmpty(name)) childHolder.tv_name.setText(name+":");
        else childHolder.tv_name.setText("无名:");

        childHolder.tv_content.setText(commentBeanList.get(groupPosition).getChildlist().get(childPosition).getContent());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Appends one comment as the new last group. A null comment throws IllegalArgumentException
     * rather than being skipped.
     */
    public void addTheCommentData(final CommentDetailBean commentBean) {
        if (commentBean != null) {
            commentBeanList.add(commentBean);
            notifyDataSetChanged();
        }else {
            throw new IllegalArgumentException("评论数据为空!");
        }
    }


    /**
     * Adds one reply to the comment at position, creating that comment's child list if it has
     * none. position must be a valid group index, and a null reply throws
     * IllegalArgumentException.
     */
    public void addTheReplyData(final ReplyDetailBean reply ,final int position) {
        if (reply != null) {
            Log.e(TAG, "addTheReplyData: >>>>该刷新回复列表了:"+reply.toString() );
            if (commentBeanList.get(position).getChildlist()!=null){
                commentBeanList.get(position).getChildlist().add(reply);
            }else {
                List<ReplyDetailBean> replyList = new ArrayList<>();
                replyList.add(reply);
                commentBeanList.get(position).setChildlist(replyList);
            }

            notifyDataSetChanged();
        }else
            throw new IllegalArgumentException("回复数据为空!");
    }

    /**
     * Replaces a comment's replies. An existing list is cleared and refilled, so the comment keeps
     * the same list object; a missing list is replaced by the passed list itself.
     */
    private void addReplyList(List<ReplyDetailBean> replyBeans, int position) {
        if (commentBeanList.get(position).getChildlist()!=null){
            commentBeanList.get(position).getChildlist().clear();
            commentBeanList.get(position).getChildlist().addAll(replyBeans);
        }else {
            commentBeanList.get(position).setChildlist(replyBeans);

        }
        notifyDataSetChanged();
    }

    /**
     * Views of a comment row, looked up once when the row is inflated.
     */
    private class GroupHolder {
        private CircleImageView logo;
        private TextView tv_content;
        private TextView tv_name;
        private TextView tv_time;
        private ImageView iv_like ;

        public GroupHolder(View convertView) {
            logo = convertView.findViewById(R.id.comment_item_logo);
            tv_content = convertView.findViewById(R.id.comment_item_content);
            tv_name = convertView.findViewById(R.id.comment_item_userName);
            tv_time = convertView.findViewById(R.id.comment_item_time);
            iv_like = convertView.findViewById(R.id.comment_item_like);
        }
    }

    /**
     * Views of a reply row, looked up once when the row is inflated.
     */
    private class ChildHolder {
        private TextView tv_name;
        private TextView tv_content;

        public ChildHolder(View convertView) {
            tv_name = convertView.findViewById(R.id.reply_item_user);
            tv_content = convertView.findViewById(R.id.reply_item_content);
        }
    }
}
