/*
 * Observer contract: a publisher keeps a set of subscribers and calls notifySubscribers with a
 * ChangeState naming what changed.
 */
package dalmenex.observerinterface;

public interface Publisher
{
    enum ChangeState
    {
        DATACHANGED, CONNECTIONADDED, CONNECTIONDELETED, ADDED, DELETED, LOADED, INHERITANCE, DISCREPANCY, OCLOPERATION, OCLINVARIANT;
    }

    void addSubscriber(Subscriber subscriber);

    void removeSubscriber(Subscriber subscriber);

    void notifySubscribers(ChangeState state);

}
