// Replacement for the MaterialStyledDialogs library: the Builder hands title, description, icon,
// custom view, buttons and cancelable on to a material-dialogs MaterialDialog.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;

public class MaterialStyledDialog {

    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Drawable icon;
        private View customView;
        private Boolean cancelable;
        private Integer positiveText;
        private Integer negativeText;
        private MaterialDialog.SingleButtonCallback positiveCallback;
        private MaterialDialog.SingleButtonCallback negativeCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            return setDescription(context.getText(descriptionRes));
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            this.positiveText = textRes;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            this.negativeText = textRes;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        // Look-only settings (header, icon scale and animation, dialog animation, divider, button
        // order): this replacement accepts and ignores them.

        public Builder setHeaderDrawable(Integer drawableRes) {
            return this;
        }

        public Builder setHeaderScaleType(ImageView.ScaleType scaleType) {
            return this;
        }

        public Builder setIconScale(Float scale) {
            return this;
        }

        public Builder withIconAnimation(Boolean animate) {
            return this;
        }

        public Builder withDialogAnimation(Boolean animate) {
            return this;
        }

        public Builder withDialogAnimation(Boolean animate, Duration duration) {
            return this;
        }

        public Builder withDivider(Boolean divider) {
            return this;
        }

        public Builder setButtonsOrder(DialogAction... order) {
            return this;
        }

        public MaterialStyledDialog build() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            if (title != null) {
                builder.title(title);
            }
            if (customView != null) {
                // material-dialogs refuses content() together with a custom view, so a
                // description is put above the view instead.
                builder.customView(withDescription(customView), true);
            } else if (description != null) {
                builder.content(description);
            }
            if (icon != null) {
                // The icon goes to material-dialogs' own icon beside the title;
                // MaterialStyledDialogs itself shows the icon in a coloured header above the
                // content, which this replacement never draws.
                builder.icon(icon);
            }
            if (positiveText != null) {
                builder.positiveText(positiveText.intValue());
            }
            if (positiveCallback != null) {
                builder.onPositive(positiveCallback);
            }
            if (negativeText != null) {
                builder.negativeText(negativeText.intValue());
            }
            if (negativeCallback != null) {
                builder.onNegative(negativeCallback);
            }
            if (cancelable != null) {
                builder.cancelable(cancelable.booleanValue());
            }
            return new MaterialStyledDialog(builder.build());
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = build();
            dialog.show();
            return dialog;
        }

        private View withDescription(View view) {
            if (description == null) {
                return view;
            }
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(context);
            text.setText(description);
            column.addView(text);
            column.addView(view);
            return column;
        }
    }
}
