// Replacement for SmartRefreshLayout's RefreshLayout interface: the type the refresh and load-more listeners receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
