// Stand-in for AgentWeb (com.just.agentweb), not served by any registry: how links to other pages
// open (this stand-in always opens them in the same WebView).
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        DERECT
    }
}
