/**
 * Empty base class that Menu extends, adding no fields or methods.
 */
public class MergeDest
{
}
