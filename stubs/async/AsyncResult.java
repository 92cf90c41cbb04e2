// Stand-in for the outside library's pending result: a future that the source completes with
// the value or a failure, and that the caller waits for or is called back with.
package async;

import java.util.concurrent.CompletableFuture;

public class AsyncResult<T> extends CompletableFuture<T> {
}
