/*
 * Mutable pair of int values, environment and screen, filled by the constructor and changed
 * through setters; toString prints both in a bracketed form.
 */
package nova.traffic.been;

public class BrightnessItem
{
    private int environment;

    private int screen;

    public BrightnessItem(int environment, int screen)
    {
        this.environment = environment;
        this.screen = screen;
    }

    public int getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(int environment)
    {
        this.environment = environment;
    }

    public int getScreen()
    {
        return screen;
    }

    public void setScreen(int screen)
    {
        this.screen = screen;
    }

    /**
     * For values 3 and 7 the output is BrightnessItem [environment=3, screen=7].
     */
    @Override public String toString()
    {
        return "BrightnessItem [environment="
                + environment
                + ", screen="
                + screen
                + "]";
    }

}
