/*
 * Binds CountryInfo entries to rows that show a name and a "+"-prefixed dial code, and adds a
 * letter header on the first row of each letter group. getView reuses recycled rows through a
 * ViewHolder kept in the tag, and it asks the two SectionIndexer methods whether the row opens its
 * group.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.bean.CountryInfo;

import java.util.List;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {
    private List<CountryInfo> countries;
    public CountryAdapter(List<CountryInfo> list, Context context) {
        this.countries = list;
        this.context = context;
    }

    public int getCount() {
        return this.countries.size();
    }

    public Object getItem(int position) {
        return this.countries.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View viewHolder ;
        final ViewHolder holder ;
        CountryInfo mContent = countries.get(position) ;
        // A new row is inflated and its three TextViews are looked up once, then stored as the tag
        // so that recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder() ;
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_select_country, null);
            holder.letterView = (TextView) convertView.findViewById(R.id.tv_item_letter);
            holder.nameView = (TextView) convertView.findViewById(R.id.countryName);
            holder.codeView = (TextView) convertView.findViewById(R.id.countryCode);
            viewHolder = convertView ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag() ;
            viewHolder = convertView ;
        }
        int section = this.getSectionForPosition(position);
        // For rows A, A, B: position 1 has section 'A', whose first position is 0, so its header
        // is hidden, while position 2 is the first 'B' row and shows it.
        if (position == this.getPositionForSection(section)) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(mContent.getSortLetters()) ;
        } else {
            // GONE is needed because a recycled row may still show the header from its earlier
            // use.
            holder.letterView.setVisibility(View.GONE);
        }

        holder.nameView.setText(mContent.getDisplayCountry()) ;
        holder.codeView.setText("+" + mContent.getCountryCode());
        return viewHolder;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /*
     * 根据相应分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    public int getPositionForSection(int section) {
        // Scans from the top on every call and returns -1 when no entry's uppercased first letter
        // matches.
        for (int i = 0; i < this.getCount(); i++) {
            String sortStr = (countries.get(i)).getSortLetters() ;
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the first sort letter, and an empty sort string makes
        // charAt throw.
        return (countries.get(position)).getSortLetters().charAt(0);
    }

    class ViewHolder {
        TextView letterView;
        TextView nameView;
        TextView codeView;
    }

    private Context context;
}
