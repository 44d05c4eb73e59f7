/*
 * Callback half of the observer pair: each subscriber receives the ChangeState passed to
 * notifySubscribers.
 */
package dalmenex.observerinterface;

/**
 * Receives change notifications from a {@link Publisher}.
 */
public interface Subscriber
{

    public void update(Publisher.ChangeState state);

}
