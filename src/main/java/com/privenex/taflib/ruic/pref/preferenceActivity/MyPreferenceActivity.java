package com.privenex.taflib.ruic.pref.preferenceActivity;

import android.app.Fragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.AppHelper;

import java.util.List;

/**
 * Shows the subclass's headers in R.id.pref_container of its layout; a header opens its fragment
 * there, on the back stack.
 */
public abstract class MyPreferenceActivity extends AppCompatActivity {

    public abstract List onCreateHeaders();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass sets its layout after super.onCreate, so the headers come in here.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.pref_container, new HeadersFragment()).commit();
        }
    }

    void openHeader(HeaderInfo header) {
        getFragmentManager().beginTransaction()
                .replace(R.id.pref_container, Fragment.instantiate(this, header.mFragmentClass.getName()))
                .addToBackStack(header.mKey)
                .commit();
    }

    /**
     * The screens are framework fragments.
     */
    @Override
    public void onBackPressed() {
        if (!AppHelper.popFragmentBackStack(this)) {
            super.onBackPressed();
        }
    }

    public void requestRestart() {
        recreate();
    }

    public static class HeadersFragment extends ListFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            List<HeaderInfo> headers = ((MyPreferenceActivity) getActivity()).onCreateHeaders();
            setListAdapter(new ArrayAdapter<HeaderInfo>(getActivity(), R.layout.pref_header_item, headers) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView != null ? convertView
                            : getActivity().getLayoutInflater().inflate(R.layout.pref_header_item, parent, false);
                    HeaderInfo header = getItem(position);
                    ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(header.mIcon);
                    ((TextView) view.findViewById(R.id.title)).setText(header.mTitle);
                    return view;
                }
            });
        }

        @Override
        public void onListItemClick(ListView list, View view, int position, long id) {
            ((MyPreferenceActivity) getActivity()).openHeader((HeaderInfo) list.getItemAtPosition(position));
        }
    }
}
