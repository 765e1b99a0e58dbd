package com.velnenor.areffect;

/**
 * Includes methods to instantiate an ArEffectClient.
 */
public final class ArEffectClientFactory {
    /**
     * Not instantiable; use createClient.
     */
    private ArEffectClientFactory() {
    }

    /**
     * Instantiates an ArEffectClient with the parameter specified with InitParam.
     *
     * @param  initParam	Parameter required when ArEffectClient is instantiated
     * @return          ArEffectClient
     * @exception       IllegalArgumentException if {@code initParam},
     *                  {@code initParam.mInitMode} or {@code initParam.mActivity} is null
     */
    public static ArEffectClient createClient(ArEffectClient.InitParam initParam) {
        // Construction can also show an error dialog and return a client whose calls do nothing
        // when no matching core is installed.
        return new ArEffectClientImpl(initParam);
    }
}
