package com.norrinix.loader.policy;

public interface AdRequestPolicyBuilder {

    AdRequestPolicyBuilder setTimeOut(long timeOut);

    AdRequestPolicy build();
}
