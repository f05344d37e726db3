package com.telnevex.sip;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves JAIN-SIP's implementation (gov.nist) to the class loader of its
 * javax.sip / javax.sdp API, which the sandbox never takes over: the stack's factories and the
 * code's own casts and constructors then see the same classes.
 */
public class SipSandboxRunner extends RobolectricTestRunner {
    public SipSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("gov.nist.")
                // a class of its own to leave out too: sandboxes are shared by configurations that compare equal
                .doNotAcquireClass("gov.nist.javax.sdp.fields.SDPField").build();
    }
}
