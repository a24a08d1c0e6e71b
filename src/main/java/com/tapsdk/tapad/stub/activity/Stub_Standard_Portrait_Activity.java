package com.tapsdk.tapad.stub.activity;

/**
 * The reward video player of a portrait ad (see RewardPlayerActivity).
 */
public class Stub_Standard_Portrait_Activity extends RewardPlayerActivity {
}
