// Stand-in for the full-screen ad service, which is not served here: an ad request, which carries
// nothing.
package unnamed;

public class AdRequestParams
{
    public static class Builder
    {
        public AdRequestParams build()
        {
            return new AdRequestParams();
        }
    }
}
