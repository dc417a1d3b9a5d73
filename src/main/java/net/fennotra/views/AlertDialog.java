/*
 * Builds a confirm/cancel dialog from an inflated layout shown in a PopupWindow that fills the
 * screen. The constructor wires both buttons once. setTitle, setMessage and setButtonText only
 * change text views, so they can be called before or after show. The positive button runs the
 * listener given to setOnPositiveClickListener and then closes the popup, while the negative
 * button only closes it.
 */
package net.fennotra.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennotra.R;

/**
 * 自定义的对话框，用全屏的{@code PopupWindow}实现，样式仿照安卓固有的{@code AlertDialog}
 */
public class AlertDialog {

    private View convertView;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    /**
     * MATCH_PARENT for both width and height makes the popup cover the whole window.
     */
    private static final int PARAM = WindowManager.LayoutParams.MATCH_PARENT;
    private TextView alertTitle;
    private TextView alertMessage;
    private TextView positiveText;
    private TextView negativeText;
    private View.OnClickListener onClickListener;

    public AlertDialog(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent; the PopupWindow built next supplies its size.
        convertView = inflater.inflate(R.layout.alert_dialog_layout, null);
        popupWindow = new PopupWindow(convertView, PARAM, PARAM);
        alertTitle = (TextView)convertView.findViewById(R.id.alert_title);
        alertMessage = (TextView)convertView.findViewById(R.id.alert_message);
        positiveText = (TextView)convertView.findViewById(R.id.positive_choice);
        negativeText = (TextView)convertView.findViewById(R.id.negative_choice);
        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping the positive button does nothing and the dialog
                // stays open.
                if(onClickListener != null){
                    onClickListener.onClick(v);
                    // Dismissal comes after the callback, so the listener runs while the popup is
                    // still showing.
                    if(popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                }
            }
        });
        negativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel needs no listener: it only closes the popup if it is currently showing.
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 设置对话框的标题
     *
     * @param title 标题内容
     */
    public void setTitle(String title){
        alertTitle.setText(title);
    }

    /**
     * 设置对话框的提示内容
     *
     * @param message 提示内容
     */
    public void setMessage(String message){
        alertMessage.setText(message);
    }

    /**
     * 设置确认和否定的按钮文本
     *
     * @param positive 确认文本，包含了确定及类似语义的文本，比如：确认，马上购买
     * @param negative 否定文本，包含了取消及类似语义的文本，比如：取消，随便看看
     */
    public void setButtonText(String positive, String negative){
        positiveText.setText(positive);
        negativeText.setText(negative);
    }

    /**
     * 为{@code positiveText}添加点击事件，回调执行后对话框会关闭；没有设置时点击确认按钮不会有任何反应
     *
     * @param onClickListener 实现OnClickListener接口的实例对象
     */
    public void setOnPositiveClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * 以全屏的方式展现在Activity页面上
     *
     * @param view 需渲染的view对象，只要是activity的View树上的子节点就行，{@code AlertDialog}会自动获取Activity的根节点
     */
    public void show(View view){
        // Anchoring to the root view means any view inside the activity works as the argument;
        // CENTER with zero offsets places the full-screen popup over that window.
        popupWindow.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
    }

}
