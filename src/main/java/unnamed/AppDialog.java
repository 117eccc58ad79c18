/*
 * Subclasses AlertDialog.Builder so that its setters return this Builder type. That lets a chain
 * of calls reach withDefaults and setSettingsButton, which the base type does not declare.
 * withDefaults puts the app's name in the title, and setSettingsButton adds a neutral button
 * labelled with the settings string.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import solnodor.magnifyingglass.flashlight.R;

/**
 * The magnifier's alert dialogs, titled with the app's name.
 */
public class AppDialog
{
    public static class Builder extends AlertDialog.Builder
    {
        public Builder(Context context)
        {
            super(context);
        }

        @Override
        public Builder setMessage(int messageId)
        {
            super.setMessage(messageId);
            return this;
        }

        public Builder withDefaults()
        {
            setTitle(R.string.app_name);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
        {
            super.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setSettingsButton(DialogInterface.OnClickListener listener)
        {
            setNeutralButton(R.string.settings, listener);
            return this;
        }
    }
}
