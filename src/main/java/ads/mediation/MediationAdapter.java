/*
 * Declares what a mediation adapter exposes: a teardown method plus the classes of its additional
 * and server parameters.
 */
package ads.mediation;

public interface MediationAdapter {

    void destroy();

    Class getAdditionalParametersType();

    Class getServerParametersType();

}
