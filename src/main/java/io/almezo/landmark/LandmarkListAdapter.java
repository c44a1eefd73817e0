/*
 * Binds a list of Landmark objects to rows of the item_community layout for the landmark screen.
 * It keeps a reference to the caller's ArrayList, so the caller changes that list and calls
 * notifyDataSetChanged to refresh the rows. Rows are recycled through a holder kept in each view's
 * tag. The isSearch flag decides whether the address line is shown; the distance line is always
 * hidden.
 */
package io.almezo.landmark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import io.almezo.models.Landmark;

import java.util.ArrayList;

public class LandmarkListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<Landmark> mList;
    private Context mContext;
    /**
     * False with the two-argument constructor, so rows show only the name.
     */
    private boolean mIsSearch;

    public LandmarkListAdapter(Context context, ArrayList<Landmark> data) {
        this.mList = data;
        this.mContext = context;
    }

    public LandmarkListAdapter(Context context, ArrayList<Landmark> data, boolean isSearch) {
        this.mList = data;
        this.mContext = context;
        this.mIsSearch = isSearch;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must locate items by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // 定义一个ViewHolder对象
        LandmarkViewHolder viewHolder;
        // 判断缓存是否为空
        if (convertView == null) {
            // 新建ViewHolder对象
            viewHolder = new LandmarkViewHolder();
            // 加载要展现的布局
            convertView = View.inflate(mContext, R.layout.item_community, null);
            // 初始化布局中的组件
            viewHolder.Name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.Distance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.Address = (TextView) convertView.findViewById(R.id.address);
            // 在标签中打上viewHolder的助记符
            convertView.setTag(viewHolder);
        } else {
            // tag中取出viewHolder的助记符
            viewHolder = (LandmarkViewHolder) convertView.getTag();
        }

        // 给组件设置资源
        Landmark item = mList.get(position);

        // Search rows show name and address; other rows hide the address line.
        if (mIsSearch) {
            viewHolder.Name.setText(item.fullName);
            viewHolder.Address.setText(item.fullAddress);
        } else {
            viewHolder.Name.setText(item.fullName);
            viewHolder.Address.setVisibility(View.GONE);
        }
        // Distance is hidden in both modes.
        viewHolder.Distance.setVisibility(View.GONE);
        // 返回加载好的布局
        return convertView;
    }

    // 自定义ViewHolder内部类 ，viewHolder的组件信息存入ViewHolder类的成员变量中
    private static class LandmarkViewHolder {
        TextView Name;
        TextView Distance;
        TextView Address;
    }
}
