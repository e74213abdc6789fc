// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.routing;

public enum RoutingError {
    NONE, GRAPH_DISCONNECTED, GRAPH_DISCONNECTED_CHECK_OPTIONS, VIOLATES_OPTIONS, NETWORK_COMMUNICATION,
    NO_CONNECTIVITY, INVALID_OPERATION, INSUFFICIENT_MAP_DATA
}
