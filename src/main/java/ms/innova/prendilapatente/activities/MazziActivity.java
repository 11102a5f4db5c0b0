package ms.innova.prendilapatente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.R;
import ms.innova.prendilapatente.items.Mazzo;

/**
 * Shows the decks in a two-column grid. Tapping a deck opens its questions.
 */
public class MazziActivity extends PlpActivity {

    @Bind(R.id.mazzi_recycler_view)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PlpApplication.getDataHolderInstance().onCreateActivity(this)) {
            setContentView(R.layout.activity_mazzi);
            createTopBar(true, TITLE_NUOVA_PARTITA, true);

            // Item size changes never resize the RecyclerView, which lets layout passes be
            // skipped.
            mRecyclerView.setHasFixedSize(true);
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            mRecyclerView.setLayoutManager(mLayoutManager);
            MyAdapter mAdapter = new MyAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Adapter over the decks map, ordered by ascending key rather than by the map's insertion
     * order.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        LinkedHashMap<Integer, Mazzo> mDataset;
        ArrayList<Integer> mDataSetKeys;

        public MyAdapter() {
            mDataset = PlpApplication.getDataHolderInstance().getMazzi();
            // Keys are copied once here, so the map must not change while this adapter is in use.
            mDataSetKeys = new ArrayList<>();

            for (int key : mDataset.keySet()) {
                mDataSetKeys.add(key);
            }

            // For example, keys 3, 1, 2 are shown as 1, 2, 3. Position n maps to the n-th smallest
            // key.
            Collections.sort(mDataSetKeys);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mazzo, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listener below captures this deck.
            final Mazzo currentMazzo = mDataset.get(mDataSetKeys.get(position));

            holder.txtHeader.setText(currentMazzo.getMazzoLabel());
            holder.bgview.setBackgroundColor(currentMazzo.getColor());

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MazziActivity.this, DomandeActivity.class);
                    // The extra carries the deck's own number, which need not equal its map key.
                    i.putExtra("idMazzo", currentMazzo.getNumeroMazzo());
                    startActivity(i);
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Matches the key list only as long as the map is unchanged since construction.
            return mDataset.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public View bgview;
            public TextView txtHeader;

            public ViewHolder(View v) {
                super(v);
                rootView = v;
                txtHeader = (TextView) v.findViewById(R.id.item_mazzo_text);
                bgview = v.findViewById(R.id.item_mazzo_color);
            }
        }
    }
}
