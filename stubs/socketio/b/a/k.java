// Stand-in for the socket.io client's exception (obfuscated as b.a.k), which RTCClient.dispatchError
// takes. The socket.io transport itself (RTCSocketClient) is left out of the build.
package b.a;

public class k extends Exception {
}
