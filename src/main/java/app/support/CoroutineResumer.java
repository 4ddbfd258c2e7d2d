/*
 * A coroutine that passes its outcome on to a wrapped Continuation. On completion, afterCompletion
 * converts the result with CompletionResults and resumes the intercepted delegate through
 * DispatchSupport. afterResume converts the result the same way and resumes the delegate directly.
 */
package app.support;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

import intrinsics.Intrinsics2;
import frames.StackFrame;
import coroutine.CompletionResults;
import coroutine.CoroutineBase;

public class CoroutineResumer extends CoroutineBase implements StackFrame{
    public final Continuation delegate;

    public CoroutineResumer(CoroutineContext ctx, Continuation delegate) {
        super(ctx, true, true);
        this.delegate = delegate;
    }

    @Override
    public final StackFrame getCallerFrame() {
        Continuation del = this.delegate;
        // The frame chain continues through the delegate only when it is itself a StackFrame;
        // otherwise null ends the chain here.
        if(del instanceof StackFrame){
            return (StackFrame)del;
        }else{
            return null;
        }
    }

    @Override
    protected void afterCompletion(Object result) {
        DispatchSupport.resumeWithDefaults(Intrinsics2.intercepted(this.delegate), CompletionResults.toResult(result, this.delegate), null, 2, null);
    }

    @Override
    protected void afterResume(Object result) {
        Continuation del = this.delegate;
        del.resumeWith(CompletionResults.toResult(result, del));
    }

    @Override
    protected final boolean shouldRunDirectly() {
        return true;
    }
}
