/*
 * Hosts four NVRItemPlayer tiles from layout_nvr_player and tracks which one is selected. A click
 * on a tile moves the border and the currentPlayer reference to that tile. Callers use
 * getCurrentPlayer to act on the selected tile.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;

public class NVRPlayerLayout2 extends RelativeLayout implements View.OnClickListener{

    /**
     * Fixed at four, with index i holding the view with id NVR_Player(i+1).
     */
    private NVRItemPlayer[] videoPlayers ;
    private NVRItemPlayer currentPlayer;

    public NVRPlayerLayout2(Context context) {
        super(context);
        init(context);
    }

    public NVRPlayerLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NVRPlayerLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
       ViewFinder viewHolder = ViewFinder.create(context,R.layout.layout_nvr_player,this);
        videoPlayers = new NVRItemPlayer[4];
        // The casts need the layout to declare these ids as NVRItemPlayer views; any other view
        // type throws ClassCastException.
        videoPlayers[0] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player1);
        videoPlayers[1] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player2);
        videoPlayers[2] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player3);
        videoPlayers[3] = (NVRItemPlayer) viewHolder.getView(R.id.NVR_Player4);

        for(NVRItemPlayer player : videoPlayers){
            player.setOnClickListener(this);
        }

        // The first tile is selected at start, so getCurrentPlayer returns a tile from
        // construction on.
        currentPlayer = videoPlayers[0];
        currentPlayer.showBorder();
    }

    /**
     * Every border is hidden, then only the tile whose id equals the clicked view's id is
     * re-bordered. If no id matches, no tile has a border and currentPlayer stays the same.
     */
    @Override
    public void onClick(View view) {
        for(NVRItemPlayer player : videoPlayers){
            player.hideBorder();

            if( player.getId() == view.getId()){
                currentPlayer = player;
                currentPlayer.showBorder();
            }

        }
    }

    public NVRItemPlayer getCurrentPlayer(){
        return currentPlayer;
    }

}
