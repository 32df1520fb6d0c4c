/*
 * Connection states that select which listener callback the handler invokes.
 */
package com.seldara.bigant.client;

enum ConnectStatus {
	ConnectFailed, Connected, Disconnected
}
