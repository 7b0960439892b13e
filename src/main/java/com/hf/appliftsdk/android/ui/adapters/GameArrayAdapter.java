/*
 * Binds a list of Game items to rows inflated from al_row_game for a GameListFragment. setGames
 * replaces the backing list and refreshes the list view. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, loads the icon through the shared image loader, and styles
 * the price label and download button from ColorSettings and TextSettings. getItem and getCount
 * read this adapter's own list rather than ArrayAdapter's storage.
 */
package com.hf.appliftsdk.android.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hf.appliftsdk.android.AppLiftSDK;
import com.hf.appliftsdk.android.R;
import com.hf.appliftsdk.android.backend.model.promotions.Game;
import com.hf.appliftsdk.android.backend.model.settings.ColorSettings;
import com.hf.appliftsdk.android.backend.model.settings.TextSettings;
import com.hf.appliftsdk.android.ui.fragments.GameListFragment;

import java.util.ArrayList;

public class GameArrayAdapter extends ArrayAdapter<Game> {

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView iconIv;
        TextView titleTv;
        TextView freeTv;
        DownloadTextView downloadTv;
    }

    private AppLiftSDK.ALImageLoader mImageLoader;


    /**
     * Starts empty, so getCount returns 0 before setGames is called.
     */
    private ArrayList<Game> mGamesArray = new ArrayList<Game>();

    private GameListFragment mFragment;


    public GameArrayAdapter(GameListFragment f) {
        super(f.getActivity(), R.layout.al_row_game);
        mFragment = f;
        mImageLoader = AppLiftSDK.ALImageLoader.getInstance();
    }

    /**
     * The given list is stored as is, not copied, and it must not be null because getCount and
     * getView read it directly.
     */
    public void setGames(ArrayList<Game> data) {
        mGamesArray = data;
        notifyDataSetChanged();
    }


    private void attachViewHolder(View row) {
        ViewHolder holder = new ViewHolder();

        holder.iconIv = (ImageView) row.findViewById(R.id.row_game_image);
        holder.titleTv = (TextView) row.findViewById(R.id.row_game_name);
        holder.freeTv = (TextView) row.findViewById(R.id.row_game_price);
        holder.downloadTv = (DownloadTextView) row.findViewById(R.id.row_game_download);

        row.setTag(holder);
    }

    private View inflateNew() {
        View row;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root layout params from the row layout are not
        // applied.
        row = vi.inflate(R.layout.al_row_game, null);
        attachViewHolder(row);
        return row;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Game rowItem = mGamesArray.get(position);
        View row;

        // A recycled row already carries the ViewHolder attached in inflateNew.
        if (convertView == null) {
            row = inflateNew();
        } else {
            row = convertView;
        }

        ViewHolder holder = (ViewHolder) row.getTag();
        String url = rowItem.getIconUrl();


        mImageLoader.displayImage(url, holder.iconIv, AppLiftSDK.DISPLAY_LIST_IMAGES_OPTIONS);

        holder.titleTv.setText(rowItem.getName());

        holder.freeTv.setText(mFragment.getString(R.string.al_for_free));
        holder.freeTv.setTextColor(ColorSettings.getFreeTextColorGL());
        holder.freeTv.setText(TextSettings.getFreeTextGL());
        // The cast requires the label's background to be a GradientDrawable, and setColor changes
        // only its fill.
        GradientDrawable d = (GradientDrawable) holder.freeTv.getBackground();
        d.setColor(ColorSettings.getFreeTextBckgndColorGL());
        holder.downloadTv.setBackgroundColor(ColorSettings.getDownloadButColorGL());
        holder.downloadTv.setText(TextSettings.getDownloadButTextGL());


        return row;
    }

    @Override
    public Game getItem(int pos) {
        // Out-of-range positions return null instead of throwing, so pos 3 on a three-item list
        // gives null.
        return pos < mGamesArray.size() && pos >= 0 ?
                mGamesArray.get(pos) : null;
    }

    @Override
    public int getCount() {
        return mGamesArray.size();
    }


    /**
     * Download label that does not show as pressed while its parent row is pressed, so a tap on
     * the row leaves the button unhighlighted; it can also carry a sponsored game.
     */
    public static class DownloadTextView extends TextView {

        private Game.SponsoredGame game;

        public DownloadTextView(Context context) {
            this(context, null);
        }

        public DownloadTextView(Context context, AttributeSet as) {
            super(context, as);
        }

        @Override
        public void setPressed(boolean pressed) {
            // Releasing is always passed on, while pressing is dropped when the parent is pressed,
            // and the parent must be a View.
            if (!pressed || !((View) getParent()).isPressed()) {
                super.setPressed(pressed);
            }
        }

        public void setGame(Game.SponsoredGame g) {
            game = g;
        }

        public Game.SponsoredGame getGame() {
            return game;
        }
    }

}
