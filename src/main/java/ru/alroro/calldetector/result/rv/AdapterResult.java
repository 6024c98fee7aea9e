/*
 * Binds a list of ResultModel items to a RecyclerView and picks one of two row layouts per item by
 * its type. getItemViewType passes each item's type to onCreateViewHolder, which builds
 * ViewHolderResult for type 1 and ViewHolderResultVip for any other type. onBindViewHolder then
 * fills the holder, stripes the backgrounds and reports taps through the optional AdapterListener.
 * The constructor keeps the caller's list reference.
 */
package ru.alroro.calldetector.result.rv;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import ru.alroro.calldetector.R;

/**
 * Адаптер для списка
 */
public class AdapterResult extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May stay null; taps are then ignored.
     */
    private AdapterListener listener;     //слушатель клика

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    private List<ResultModel> resultModels;   //список для заполнения списка

    public AdapterResult(List<ResultModel> resultModels) { //конструктор
        this.resultModels = resultModels;
    }

    /**
     * Возвращаем тип разметки для списка
     */
    @Override
    public int getItemViewType(int position) {
        return resultModels.get(position).getType();
    }

    /**
     * Создаем разметку для списка
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            // Type 1 gets the plain layout; 2 and every other value get the VIP layout.
            return type == 1 ? ViewHolderResult.create(viewGroup) : ViewHolderResultVip.create(viewGroup);
    }

    /**
     * Заполняем контентом разметку в зависимости от позиции и определяем наличие нажатий на элементы списка
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, final int i) {
        if (h instanceof ViewHolderResult){
            ((ViewHolderResult)h).OnBind(resultModels.get(i));
        }else{
            ((ViewHolderResultVip)h).OnBind(resultModels.get(i));
        }
        // Rows of type 2 keep the background from their own layout. Other rows alternate: odd
        // positions get the dark drawable and even ones the theme's touch-feedback background, so
        // position 3 is dark and position 4 is not.
        if (resultModels.get(i).getType() != 2)
            if (i % 2 != 0) {
                h.itemView.setBackgroundResource(R.drawable.item_background_dark);
            } else {
                // Reads the theme attribute and recycles the TypedArray as soon as the drawable is
                // taken, as TypedArray requires.
                int[] attrs = {android.R.attr.selectableItemBackground};
                TypedArray ta = h.itemView.getContext().obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                ta.recycle();
                h.itemView.setBackground(drawableFromTheme);
            }
        // The listener receives the position captured when this row was bound.
        h.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.OnItemClick(i);
            }
        });
    }

    /**
     * Возвращаем размер текущего списка
     */
    @Override
    public int getItemCount() {
        return resultModels.size();
    }
}
