/**
 * Keeps a stack of up to ten state ids and tells Game.Update when a state enters (0) or exits (2).
 * SwitchState sends the exit message only to the top state before emptying the stack.
 */
public final class StateMachine extends MergeDest
{
    static int[] m_stateStack = new int[ 10 ];
    static byte m_stateStackTop = -1;

    static void SwitchState( int state )
    {
        RepaintFlags.m_repaintFlags |= 0x3ff;

        // SEND EXIT MESSAGE (2) TO CURRENT STATE
        if ( m_stateStackTop >= 0 )
        {
            Game.Update( m_stateStack[ m_stateStackTop ], 2 );
        }

        m_stateStackTop = -1;

        PushState( state );
    }

    static void PopState()
    {
        // SEND EXIT MESSAGE (2) TO CURRENT STATE
        if ( m_stateStackTop >= 0 )
        {
            Game.Update( m_stateStack[ m_stateStackTop ], 2 );
            // The state uncovered by the pop receives no message.
            m_stateStackTop--;
        }
    }

    static void PushState( int state )
    {
        m_stateStackTop++;
        m_stateStack[ m_stateStackTop ] = state;

        // SEND INIT MESSAGE (0) TO STATE
        Game.Update( state, 0 );
    }

    static int GetCurrentState()
    {
        return m_stateStack[ m_stateStackTop ];
    }
}
