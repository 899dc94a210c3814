/**
 * Stores the kind, damage and speed of the shots a weapon fires.
 *
 */
public class ActorState
{
    public byte shotKind;

	/** Damage. */
    public byte shotDamage;

    /** Speed, shifted left by 7 bits. */
    public short shotSpeed;
    
    /**
     * Constructor.
     *
     * @param kind   Shot kind.
     * @param damage Damage.
     * @param speed  Speed.
     */
    public ActorState(byte kind, byte damage, byte speed)
    {
        shotKind = kind;
        shotDamage = damage;
        // Stored in 1/128 units so it matches 7-bit fixed-point positions; a speed of 3 becomes
        // 384.
        shotSpeed = (short)(speed << 7);
    }
}
