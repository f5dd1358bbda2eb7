package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton

/** Provides the in-app survey that the help and service screen offers. */
class SurveyModule {

    @Provides
    @Singleton
    fun provideSurvey(): Survey = Survey()
}
