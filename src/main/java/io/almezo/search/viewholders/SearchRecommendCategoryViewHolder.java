/*
 * Wires the eight category tiles in the recommendation grid to one click handler. Every tile
 * forwards the clicked view and the row's adapter position to the shared listener. The receiver
 * tells the categories apart by the view it is given, for example by comparing it with the public
 * fields or checking its id.
 */
package io.almezo.search.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.almezo.common.ItemClickListener;
import io.almezo.search.R;

public class SearchRecommendCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private ItemClickListener mListener;

    public View mLifeConvenient;//生活便利
    public View mMaintenanceOfDomestic;//家电维护
    public View mFoodAway;//餐饮

    public View mEntertainment;//娱乐
    public View mMedicine;//医药
    public View mEducationalTraining;//教育培训

    public View mPublicInformation;//公共信息
    public View mAlmezoShop;//商购


    public SearchRecommendCategoryViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        // Each id must exist in the inflated layout; a missing one leaves its field null, and the
        // setOnClickListener call below then throws.
        mLifeConvenient = itemView.findViewById(R.id.life_convenient);
        mMaintenanceOfDomestic = itemView.findViewById(R.id.maintenance_of_domestic);
        mFoodAway = itemView.findViewById(R.id.food_away);

        mEntertainment = itemView.findViewById(R.id.entertainment);
        mMedicine = itemView.findViewById(R.id.medicine);
        mEducationalTraining = itemView.findViewById(R.id.educational_training);

        mPublicInformation = itemView.findViewById(R.id.public_information);
        mAlmezoShop = itemView.findViewById(R.id.almezo_shop);


        mLifeConvenient.setOnClickListener(this);
        mMaintenanceOfDomestic.setOnClickListener(this);
        mFoodAway.setOnClickListener(this);

        mEntertainment.setOnClickListener(this);
        mMedicine.setOnClickListener(this);
        mEducationalTraining.setOnClickListener(this);

        mPublicInformation.setOnClickListener(this);
        mAlmezoShop.setOnClickListener(this);
    }





    @Override
    public void onClick(View v) {
        // Clicks are dropped without effect when no listener was supplied.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
