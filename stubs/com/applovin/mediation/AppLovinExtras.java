// Stand-in for the AppLovin mediation adapter's extras (com.applovin.mediation.AppLovinExtras).
package com.applovin.mediation;

import android.os.Bundle;

public class AppLovinExtras
{
    public static class Builder
    {
        private boolean muteAudio = false;

        public Builder setMuteAudio(boolean muteAudio)
        {
            this.muteAudio = muteAudio;
            return this;
        }

        public Bundle build()
        {
            Bundle extras = new Bundle();
            extras.putBoolean("mute_audio", muteAudio);
            return extras;
        }
    }
}
