package ch.a.a.webclient;

import android.content.Context;

public interface TextProvider {

    String getTitleText(Context context);

    String getSubtitleText(Context context);

    String getPositiveText(Context context);

    String getNegativeText(Context context);

    String getNeutralText(Context context);
}
