/*
 * Holds the views of the VIP result row, built from its own layout but with the same title,
 * provider and available fields as the plain row. create inflates the layout against the parent
 * without attaching it, the constructor binds the fields with ButterKnife, and OnBind fills them
 * from a ResultModel.
 */
package ru.alroro.calldetector.result.rv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.alroro.calldetector.R;

/**
 * ViewHolder для vip разметки
 */
public class ViewHolderResultVip extends RecyclerView.ViewHolder {
    /** Элементы из разметки*/
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.provider)
    TextView provider;
    @BindView(R.id.available)
    TextView available;

    /**
     * конструктор
     */
    private ViewHolderResultVip(@NonNull View itemView) {
        super(itemView);
        // Until this bind runs, the three TextView fields are null.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Создаем разметку
     */
    public static ViewHolderResultVip create(ViewGroup parent){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_vip, parent, false);
        return new ViewHolderResultVip(v);
    }

    /**
     * Заполняем исходными данными в зависимости от позиции
     */
    void OnBind(ResultModel resultModel){
        title.setText(resultModel.getTitle());
        provider.setText(resultModel.getProvider());
        // The provider string is trimmed, so it must be non-null; text that is empty after
        // trimming hides the provider view.
        if (resultModel.getProvider().trim().isEmpty())
            provider.setVisibility(View.GONE);
        else
            provider.setVisibility(View.VISIBLE);

        // The available label is visible for type 2 only. AdapterResult uses this holder for every
        // type other than 1, so type-2 rows show the label and rows of other types hide it.
        if (resultModel.getType() != null)
            switch (resultModel.getType()){
                case 1:
                    available.setVisibility(View.GONE);
                    break;
                case 2:
                    available.setVisibility(View.VISIBLE);
                    break;
                default:
                    available.setVisibility(View.GONE);
                    break;
            }
        else
            available.setVisibility(View.GONE);

        Log.d("qweqweqwe", "OnBind: " + resultModel.getType());
    }

    //получить контекст
    private Context getContext() {
        return itemView.getContext();
    }
}
