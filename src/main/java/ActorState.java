/**
 * Stores an animation frame and position offsets.
 *
 */
public class ActorState
{
    public byte axis;

	/** Y offset. */
    public byte deltaY;

    /** Animation frame, shifted left by 7 bits. */
    public short packed;
    
    /**
     * Constructor.
     *
     * @param offsetX X offset.
     * @param offsetY Y offset.
     * @param frame   Animation frame.
     */
    public ActorState(byte offsetX, byte offsetY, byte frame)
    {
        axis = offsetX;
        deltaY = offsetY;
        packed = (short)(frame << 7);
    }
}
