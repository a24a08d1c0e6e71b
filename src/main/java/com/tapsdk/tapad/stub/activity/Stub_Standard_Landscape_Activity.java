package com.tapsdk.tapad.stub.activity;

/**
 * The reward video player of a landscape ad (see RewardPlayerActivity).
 */
public class Stub_Standard_Landscape_Activity extends RewardPlayerActivity {
}
