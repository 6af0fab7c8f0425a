package com.amazon.pinochle.deviceagent.map;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

/**
 * PDA implementation of {@link MAPInformationProvider}
 */
public class PDAMAPInformationProvider extends MAPInformationProvider {
}
